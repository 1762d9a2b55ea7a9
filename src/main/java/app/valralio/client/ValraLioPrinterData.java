/*
 * Describes one print request: a required file path, a quality int and a step that the constructor
 * clamps to at least 70. putPrinterData copies the three values into intent extras, and equality
 * and hashing use the stored, clamped step.
 */
package app.valralio.client;

import kotlin.jvm.internal.Intrinsics;

public final class ValraLioPrinterData {
	private final String filePath;
	private final int printerQuality;
	private int step;

	public final String getFilePath() {
		return this.filePath;
	}

	public final int getPrinterQuality() {
		return this.printerQuality;
	}

	public final int getStep() {
		return this.step;
	}

	public ValraLioPrinterData(String filePath, int printerQuality, int step) {
		Intrinsics.checkParameterIsNotNull(filePath, "filePath");
		this.filePath = filePath;
		this.printerQuality = printerQuality;
		// Steps below 70 are raised to 70.
		// Example: step 40 is stored as 70, while steps 70 and 120 stay unchanged.
		this.step = step < 70 ? 70 : step;
	}

	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof ValraLioPrinterData) {
				ValraLioPrinterData that = (ValraLioPrinterData) other;
				// Because the clamped step is compared, objects built with steps 40 and 70 and the
				// same path and quality are equal.
				if (Intrinsics.areEqual(this.filePath, that.filePath) && this.printerQuality == that.printerQuality && this.step == that.step) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	public int hashCode() {
		// filePath is non-null for constructor-built objects, and the result is (path hash * 31 +
		// quality) * 31 + step.
		int hash = (this.filePath != null ? this.filePath.hashCode() : 0) * 31;
		return (hash + this.printerQuality) * 31 + this.step;
	}

	public String toString() {
		return "ValraLioPrinterData(filePath=" + this.filePath + ", printerQuality=" + this.printerQuality + ", step=" + this.step + ")";
	}
}
