/*
 * Immutable serializable value holding the integer that ValraLioService.abort returns, compared
 * and hashed by that integer alone.
 */
package app.valralio.client;

import java.io.Serializable;

public final class ValraLioAbortResult implements Serializable {
	private final int result;

	public final int getResult() {
		return this.result;
	}

	public ValraLioAbortResult(int result) {
		this.result = result;
	}

	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof ValraLioAbortResult) {
				ValraLioAbortResult that = (ValraLioAbortResult) other;
				if (this.result == that.result) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	public int hashCode() {
		// The int itself serves as the hash, so results 0 and 5 hash to 0 and 5, and equal results
		// always share a hash.
		return this.result;
	}

	public String toString() {
		return "ValraLioAbortResult(result=" + this.result + ")";
	}
}
