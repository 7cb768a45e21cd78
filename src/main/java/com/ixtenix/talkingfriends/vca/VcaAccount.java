/*
 * Holds one gold coin account: the balance, the total bought, and three flags marking rewards
 * already given. The balance changes only through credit and debit, the purchase total only
 * through purchased and refunded, and the flags only through their setters. debit subtracts
 * whatever it is given, so canDebit is the check that keeps the balance from going below zero.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * Gold coin balance and reward flags; stored with Gson under these field names.
 */
public class VcaAccount implements NonObfuscatable {

	private int balance;
	private int totalPurchased;
	private boolean facebookLikeRewarded;
	private boolean newsletterRewarded;
	private boolean pushRewarded;

	/**
	 * Leaves every field zero or false; Gson uses this constructor before filling the fields from
	 * JSON.
	 */
	public VcaAccount() {
	}

	public VcaAccount(int balance, int totalPurchased, boolean facebookLikeRewarded,
			boolean newsletterRewarded, boolean pushRewarded) {
		this.balance = balance;
		this.totalPurchased = totalPurchased;
		this.facebookLikeRewarded = facebookLikeRewarded;
		this.newsletterRewarded = newsletterRewarded;
		this.pushRewarded = pushRewarded;
	}

	/**
	 * Copies field by field; all fields are primitives, so later changes to either account leave
	 * the other as it was.
	 */
	public VcaAccount(VcaAccount other) {
		this(other.balance, other.totalPurchased, other.facebookLikeRewarded, other.newsletterRewarded,
				other.pushRewarded);
	}

	public final int getBalance() {
		return balance;
	}

	public final void credit(int amount) {
		balance += amount;
	}

	/**
	 * No bounds check here: with a balance of 10, canDebit(11) is false, but debit(11) still
	 * leaves -1.
	 */
	public final void debit(int amount) {
		balance -= amount;
	}

	/**
	 * True when the amount is covered exactly: a balance of 5 gives canDebit(5) true and
	 * canDebit(6) false.
	 */
	public final boolean canDebit(int amount) {
		return balance >= amount;
	}

	public final void purchased(int amount) {
		totalPurchased += amount;
	}

	/**
	 * Mirror of purchased: purchased(100) followed by refunded(100) brings the total back to where
	 * it was.
	 */
	public final void refunded(int amount) {
		totalPurchased -= amount;
	}

	public final int getTotalPurchased() {
		return totalPurchased;
	}

	public final boolean isFacebookLikeRewarded() {
		return facebookLikeRewarded;
	}

	public final void setFacebookLikeRewarded(boolean facebookLikeRewarded) {
		this.facebookLikeRewarded = facebookLikeRewarded;
	}

	public final boolean isNewsletterRewarded() {
		return newsletterRewarded;
	}

	public final void setNewsletterRewarded(boolean newsletterRewarded) {
		this.newsletterRewarded = newsletterRewarded;
	}

	public final boolean isPushRewarded() {
		return pushRewarded;
	}

	public final void setPushRewarded(boolean pushRewarded) {
		this.pushRewarded = pushRewarded;
	}

	@Override
	public final String toString() {
		return "VcaAccount [balance=" + balance + ", totalPurchased=" + totalPurchased + ", facebookLikeRewarded="
				+ facebookLikeRewarded + ", newsletterRewarded=" + newsletterRewarded + ", pushRewarded=" + pushRewarded + "]";
	}
}
