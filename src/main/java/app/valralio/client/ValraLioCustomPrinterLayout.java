/*
 * Holds eight nullable strings, and putPrinterLayout copies each one into its own intent extra.
 * Only titleText and buttonColor have setters, so the other six are fixed at construction. equals
 * is not overridden, so two layouts with the same strings are still different objects.
 */
package app.valralio.client;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ValraLioCustomPrinterLayout implements Serializable {
	private String titleText;
	private String titleColor;
	private String confirmTextColor;
	private String declineTextColor;
	private String background;
	private String buttonColor;
	private String backgroundDisabled;
	private String smsTextColor;

	public final String getButtonColor() {
		return this.buttonColor;
	}

	public final String getBackgroundDisabled() {
		return this.backgroundDisabled;
	}

	public final String getDeclineTextColor() {
		return this.declineTextColor;
	}

	public final String getConfirmTextColor() {
		return this.confirmTextColor;
	}

	public final String getSmsTextColor() {
		return this.smsTextColor;
	}

	public final String getTitleText() {
		return this.titleText;
	}

	/**
	 * A layout stored in ValraLioService through setCustomPrinterLayout is held by reference, so a
	 * change made here alters what the next payment sends.
	 */
	public final void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public final String getTitleColor() {
		return this.titleColor;
	}

	public final String getBackground() {
		return this.background;
	}

	public final void setButtonColor(String buttonColor) {
		this.buttonColor = buttonColor;
	}

	public ValraLioCustomPrinterLayout(String titleText, String titleColor, String confirmTextColor, String declineTextColor, String background, String buttonColor, String backgroundDisabled, String smsTextColor) {
		this.titleText = titleText;
		this.titleColor = titleColor;
		this.confirmTextColor = confirmTextColor;
		this.declineTextColor = declineTextColor;
		this.background = background;
		this.buttonColor = buttonColor;
		this.backgroundDisabled = backgroundDisabled;
		this.smsTextColor = smsTextColor;
	}

	// Default-arguments constructor: each set bit in the mask replaces the matching parameter with null.
	public ValraLioCustomPrinterLayout(String titleText, String titleColor, String confirmTextColor, String declineTextColor, String background, String buttonColor, String backgroundDisabled, String smsTextColor, int mask, DefaultConstructorMarker marker) {
		// Bits map in parameter order, from 1 for titleText to 128 for smsTextColor; mask 6 = 2 +
		// 4 nulls titleColor and confirmTextColor, and mask 255 nulls all eight.
		this((mask & 1) != 0 ? null : titleText,
				(mask & 2) != 0 ? null : titleColor,
				(mask & 4) != 0 ? null : confirmTextColor,
				(mask & 8) != 0 ? null : declineTextColor,
				(mask & 16) != 0 ? null : background,
				(mask & 32) != 0 ? null : buttonColor,
				(mask & 64) != 0 ? null : backgroundDisabled,
				(mask & 128) != 0 ? null : smsTextColor);
	}

	/**
	 * Passes mask 255, so every field starts null whatever the placeholder arguments are;
	 * ValraLioService builds the same all-null layout when none has been set.
	 */
	public ValraLioCustomPrinterLayout() {
		this(null, null, null, null, null, null, null, null, 255, null);
	}
}
