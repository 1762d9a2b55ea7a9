package app.valralio.client;

/**
 * Receives status messages from the service while an operation is running.
 */
public abstract interface PaymentListener {
	void onEvent(StatusMessage message);
}
