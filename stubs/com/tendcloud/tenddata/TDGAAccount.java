/*
 * Small working replacement for TalkingData's account, which is not available here: see TalkingDataGA.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS
    }

    static TDGAAccount sCurrent;

    private final String mAccountId;
    private AccountType mAccountType;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    /** Makes the current account. */
    public static TDGAAccount setAccount(String accountId) {
        sCurrent = new TDGAAccount(accountId);
        return sCurrent;
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    @Override
    public String toString() {
        return mAccountId + "(" + mAccountType + ")";
    }
}
