/*
 * Receives StatusMessage events; ValraLioService hands it to its payment, abort and print
 * callbacks.
 */
package app.valralio.client;

public interface PaymentListener {
	void onEvent(StatusMessage message);
}
