/*
 * Immutable serializable value describing one payment request: four ints, an optional reference
 * string and a receipt flag. putPaymentData copies each field into its own intent extra, and
 * equals and hashCode cover all six fields.
 */
package app.valralio.client;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class ValraLioPaymentData implements Serializable {
	private final int type;
	private final int amount;
	private final int installmentType;
	private final int installments;
	private final String userReference;
	private final boolean printReceipt;

	public final int getAmount() {
		return this.amount;
	}

	public final int getInstallmentType() {
		return this.installmentType;
	}

	public final int getInstallments() {
		return this.installments;
	}

	public final boolean getPrintReceipt() {
		return this.printReceipt;
	}

	public final int getType() {
		return this.type;
	}

	/**
	 * No value is checked: any int, including a zero or negative amount, and a null userReference
	 * are stored as given.
	 */
	public ValraLioPaymentData(int type, int amount, int installmentType, int installments, String userReference, boolean printReceipt) {
		this.type = type;
		this.amount = amount;
		this.installmentType = installmentType;
		this.installments = installments;
		this.userReference = userReference;
		this.printReceipt = printReceipt;
	}

	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof ValraLioPaymentData) {
				ValraLioPaymentData that = (ValraLioPaymentData) other;
				// userReference is compared with the null-safe Intrinsics.areEqual, so two null
				// references count as equal.
				if (this.type == that.type && this.amount == that.amount && this.installmentType == that.installmentType && this.installments == that.installments && Intrinsics.areEqual(this.userReference, that.userReference) && this.printReceipt == that.printReceipt) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	public final String getUserReference() {
		return this.userReference;
	}

	public int hashCode() {
		// Example: type 1, amount 100, installmentType 0, installments 1, a null reference and
		// printReceipt true give 4061 and 125892, then 3902652 after this line, 120982212 after
		// the next and 120982213 at the end; larger values wrap on int overflow.
		int hash = (((this.type * 31 + this.amount) * 31 + this.installmentType) * 31 + this.installments) * 31;
		hash = (hash + (this.userReference != null ? this.userReference.hashCode() : 0)) * 31;

		return hash + (this.printReceipt ? 1 : 0);
	}

	public String toString() {
		return "ValraLioPaymentData(type=" + this.type + ", amount=" + this.amount + ", installmentType=" + this.installmentType + ", installments=" + this.installments + ", userReference=" + this.userReference + ", printReceipt=" + this.printReceipt + ")";
	}
}
