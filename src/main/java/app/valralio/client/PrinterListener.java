/*
 * Receives print outcomes as an OperationResult, with separate success and error calls.
 */
package app.valralio.client;

public interface PrinterListener {
	void onSuccess(OperationResult result);

	void onError(OperationResult result);
}
