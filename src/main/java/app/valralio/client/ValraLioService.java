/*
 * Sends payment, abort and print requests to a separate service component through Android service
 * binding. Each request builds a fresh intent from ServiceIntents and adds extras through
 * ValraLioIntentsKt. It then wraps the intent in a Message, binds with a callback as the
 * connection, blocks in awaitReply, unbinds and returns the callback's result. Listeners and the
 * printer layout are shared state that every later request reads.
 */
package app.valralio.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import payment.terminal.callback.OperationCallback;
import payment.terminal.callback.ResultCallback;
import payment.terminal.callback.TransactionCallback;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class ValraLioService {
	public static final ServiceIntents Companion = new ServiceIntents(null);
	private final Context context;
	private final ValraLioAppIdentification appIdentification;
	/**
	 * Lazy holder built from AsyncMethodsFactory; its initializer runs on first access to the
	 * value.
	 */
	private final Lazy asyncMethods;

	static final KProperty[] $$delegatedProperties;

	static {
		PropertyReference1Impl asyncMethodsProperty = new PropertyReference1Impl(
				Reflection.getOrCreateKotlinClass(ValraLioService.class), "asyncMethods",
				"getAsyncMethods()Lbr/com/uol/pagseguro/plugpagservice/wrapper/asyncplugpag/ValraLioAsyncMethods;");
		Reflection.property1(asyncMethodsProperty);
		$$delegatedProperties = new KProperty[]{asyncMethodsProperty};
	}

	/**
	 * These fields start null and are filled only through the setters, which refuse null, so once
	 * set they can be replaced but not cleared.
	 */
	private PaymentListener paymentListener;
	private PrinterListener printerListener;
	private ValraLioCustomPrinterLayout customPrinterLayout;

	public ValraLioService(Context context, ValraLioAppIdentification appIdentification) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(appIdentification, "appIdentification");
		this.context = context;
		this.appIdentification = appIdentification;
		this.asyncMethods = LazyKt.lazy(AsyncMethodsFactory.INSTANCE);
	}

	private PaymentResult runPayment(ValraLioPaymentData paymentData, PaymentListener paymentListener,
									 PrinterListener printerListener) throws InterruptedException {
		Intent intent = ServiceIntents.getIntent(Companion);
		ValraLioIntentsKt.putAppIdentification(intent, appIdentification);
		ValraLioIntentsKt.putPaymentData(intent, paymentData);
		// With no layout set, an all-null layout (mask 255) is sent, which writes the same eight
		// null extras that putPrinterLayout writes for a null layout.
		ValraLioIntentsKt.putPrinterLayout(intent, customPrinterLayout ==
				null ? new ValraLioCustomPrinterLayout(null, null, null, null, null, null, null, null, 255, null)
				: customPrinterLayout);
		// The intent travels as Message.obj with arg1 and arg2 zero; abort and print use the same
		// shape with other what codes.
		Message message = Message.obtain(null, 1, 0, 0, intent);
		Intrinsics.checkExpressionValueIsNotNull(message, "message");
		// Null arguments fall back to the listener fields; payment always passes null, so it uses
		// the fields, which may themselves still be null.
		paymentListener = paymentListener == null ? this.paymentListener : paymentListener;
		printerListener = printerListener == null ? this.printerListener : printerListener;

		TransactionCallback transactionCallback = new TransactionCallback(message, paymentListener, printerListener);
		// replyTo is set before bindService, so the message already names the callback's messenger
		// by the time a connection reaches the callback that holds it.
		message.replyTo = transactionCallback.getMessenger();
		context.bindService(intent, transactionCallback,
				Context.BIND_AUTO_CREATE);
		// Blocks the calling thread until the callback has a reply; unbinding only afterwards
		// keeps the connection open for the whole exchange.
		transactionCallback.awaitReply();
		context.unbindService(transactionCallback);
		return transactionCallback.getResult();
	}

	public ValraLioAbortResult abort() throws InterruptedException {
		Intent intent = ServiceIntents.getIntent(Companion);
		ValraLioIntentsKt.putAppIdentification(intent, appIdentification);
		Message message = Message.obtain(null, 13, 0, 0, intent);
		Intrinsics.checkExpressionValueIsNotNull(message, "message");

		// Only the payment listener is passed; abort sends nothing but the app identification.
		ResultCallback resultCallback = new ResultCallback(message, paymentListener);
		message.replyTo = resultCallback.getMessenger();
		context.bindService(intent, resultCallback,
				Context.BIND_AUTO_CREATE);
		resultCallback.awaitReply();
		context.unbindService(resultCallback);
		return resultCallback.getResult();
	}

	public PaymentResult payment(ValraLioPaymentData paymentData) throws InterruptedException {
		Intrinsics.checkParameterIsNotNull(paymentData, "paymentData");
		return runPayment(paymentData, null, null);
	}

	public OperationResult print(ValraLioPrinterData printerData) throws InterruptedException {
		Intrinsics.checkParameterIsNotNull(printerData, "printerData");
		Intent intent = ServiceIntents.getIntent(Companion);
		ValraLioIntentsKt.putAppIdentification(intent, appIdentification);
		ValraLioIntentsKt.putPrinterData(intent, printerData);

		Message message = Message.obtain(null, 16, 0, 0, intent);
		Intrinsics.checkExpressionValueIsNotNull(message, "message");

		OperationCallback operationCallback = new OperationCallback(message, paymentListener, printerListener);
		message.replyTo = operationCallback.getMessenger();
		context.bindService(intent, operationCallback,
				Context.BIND_AUTO_CREATE);
		operationCallback.awaitReply();
		context.unbindService(operationCallback);
		return operationCallback.getResult();
	}

	public final void setPaymentListener(
			PaymentListener listener) {
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		paymentListener = listener;
	}

	public final void setCustomPrinterLayout(ValraLioCustomPrinterLayout valraLioCustomPrinterLayout) {
		Intrinsics.checkParameterIsNotNull(valraLioCustomPrinterLayout, "valraLioCustomPrinterLayout");
		// Stored by reference and read on each payment, so later edits through the layout's
		// setters still reach later payments.
		customPrinterLayout = valraLioCustomPrinterLayout;
	}


	public final void setPrinterListener(PrinterListener
												 listener) {
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		printerListener = listener;
	}

	public static final class ServiceIntents {
		private ServiceIntents() {
		}

		public ServiceIntents(DefaultConstructorMarker $constructor_marker) {
			this();
		}

		/**
		 * Each call returns a new Intent, so extras from one request never carry into the next.
		 */
		public static final Intent getIntent(ServiceIntents serviceIntents) {
			return serviceIntents.buildIntent();
		}

		private final Intent buildIntent() {
			Intent intent = new Intent();
			// The explicit component sends the bind to one fixed service class instead of
			// resolving it by action.
			intent.setComponent(new ComponentName("br.com.uol.pagseguro.plugpagservice", "br.com.uol.pagseguro.plugpagservice.payment.ValraLioService"));
			return intent;
		}
	}
}
