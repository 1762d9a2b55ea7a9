/*
 * Static helpers, written as Kotlin extension functions with the Intent as receiver, copy each
 * request object into string-keyed extras. Each returns the same Intent so calls can chain.
 * ValraLioService builds one intent, applies putAppIdentification and then the helpers for its
 * request, and only then wraps the intent in a Message.
 */
package app.valralio.client;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class ValraLioIntentsKt {
	public static final Intent putAppIdentification(Intent receiver, ValraLioAppIdentification appIdentification) {
		// receiver$0 is the name the Kotlin check reports for the extension receiver if the Intent
		// is null.
		Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
		Intrinsics.checkParameterIsNotNull(appIdentification, "appIdentification");
		receiver.putExtra("PP_APP_NAME", appIdentification.getName());
		receiver.putExtra("PP_APP_VERSION", appIdentification.getVersion());
		return receiver;
	}

	public static final Intent putPrinterLayout(Intent receiver, ValraLioCustomPrinterLayout customPrinterLayout) {
		Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
		// A null layout is accepted: every key is still written with a null value, so the intent
		// always carries all eight layout keys.
		receiver.putExtra("PP_PRINTER_DIALOG_BACKGROUND", customPrinterLayout != null ? customPrinterLayout.getBackground() : null);
		receiver.putExtra("PP_PRINTER_DIALOG_BUTTON_COLOR", customPrinterLayout != null ? customPrinterLayout.getButtonColor() : null);
		receiver.putExtra("PP_PRINTER_DIALOG_CONFIRM_TEXT_COLOR", customPrinterLayout != null ? customPrinterLayout.getConfirmTextColor() : null);
		receiver.putExtra("PP_PRINTER_DIALOG_DECLINE_TEXT_COLOR", customPrinterLayout != null ? customPrinterLayout.getDeclineTextColor() : null);
		receiver.putExtra("PP_PRINTER_DIALOG_TITLE_TEXT", customPrinterLayout != null ? customPrinterLayout.getTitleText() : null);
		receiver.putExtra("PP_PRINTER_DIALOG_TITLE_COLOR", customPrinterLayout != null ? customPrinterLayout.getTitleColor() : null);
		receiver.putExtra("PP_PRINTER_DIALOG_SMS_TEXT_COLOR", customPrinterLayout != null ? customPrinterLayout.getSmsTextColor() : null);
		receiver.putExtra("PP_PRINTER_DIALOG_BACKGROUND_DISABLED", customPrinterLayout != null ? customPrinterLayout.getBackgroundDisabled() : null);
		return receiver;
	}

	public static final Intent putPaymentData(Intent receiver, ValraLioPaymentData paymentData) {
		Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
		Intrinsics.checkParameterIsNotNull(paymentData, "paymentData");
		// Device name and type are written as fixed values and are not taken from paymentData.
		receiver.putExtra("PP_DEVICE_NAME", "Pax");
		receiver.putExtra("PP_DEVICE_TYPE", 3);
		// The remaining six extras mirror paymentData field for field; a null userReference is
		// stored as a null extra.
		receiver.putExtra("PP_PAYMENT_TYPE", paymentData.getType());
		receiver.putExtra("PP_PAYMENT_AMOUNT", paymentData.getAmount());
		receiver.putExtra("PP_PAYMENT_INSTALLMENTS", paymentData.getInstallments());
		receiver.putExtra("PP_PAYMENT_INSTALLMENT_TYPE", paymentData.getInstallmentType());
		receiver.putExtra("PP_PAYMENT_USER_REFERENCE", paymentData.getUserReference());
		receiver.putExtra("PP_PRINT_RECEIPT", paymentData.getPrintReceipt());
		return receiver;
	}

	public static final Intent putPrinterData(Intent receiver, ValraLioPrinterData printerData) {
		Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
		Intrinsics.checkParameterIsNotNull(printerData, "printerData");
		// The step is already at least 70, because the ValraLioPrinterData constructor raises lower
		// values.
		receiver.putExtra("PP_PATH", printerData.getFilePath());
		// Quality is passed through unchanged, with no range applied here.
		receiver.putExtra("PP_QUALITY", printerData.getPrinterQuality());
		receiver.putExtra("PP_STEP", printerData.getStep());
		return receiver;
	}
}
