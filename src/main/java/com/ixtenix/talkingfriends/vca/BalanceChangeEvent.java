/*
 * Immutable pair of a new gold coin balance and the balance before it, built by
 * VcaManager.notifyBalance and sent with event id -400.
 */
package com.ixtenix.talkingfriends.vca;

public final class BalanceChangeEvent {

    private final int balance;
    private final int oldBalance;

    public BalanceChangeEvent(int balance, int oldBalance) {
        this.balance = balance;
        this.oldBalance = oldBalance;
    }

        public final int getBalance() {
        return balance;
    }

    @Override
    public final String toString() {
        return "VcaBalanceChangeEvent [balance=" + balance + ", oldBalance=" + oldBalance + "]";
    }
}
