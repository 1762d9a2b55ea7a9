/*
 * Keeps the final outcome of a general terminal operation. On the post-operation message, it
 * copies the result, message, error code and step from the intent extras into the inherited
 * result, which an awaitReply() caller reads after the latch opens.
 */
package payment.terminal.callback

import android.content.Intent
import android.os.Message
import app.valralio.client.Logger
import app.valralio.client.OperationResult
import app.valralio.client.PaymentListener
import app.valralio.client.PrinterListener

internal open class OperationCallback(
    message: Message,
    listener: PaymentListener?,
    callback: PrinterListener?
) : ResponseCallback<OperationResult>(message, listener, callback) {

    override fun handleIntent(msg: Message?) {
        val intent = msg?.obj as Intent

        if (intent.action == "br.com.uol.pagseguro.PLUG_PAG_POST_OPERATION_ACTION") {

            Logger.log("[%s] Decrementing latch".format(OperationCallback::class.java.simpleName))

            val extras = intent.extras
            // A missing string key becomes "" here, unlike TransactionCallback, where it stays
            // null. A missing int key becomes 0.
            result = OperationResult(
                result = extras.getInt("PP_RESULT"),
                message = extras.getString("PP_MESSAGE", ""),
                errorCode = extras.getString("PP_ERROR_CODE", ""),
                step = extras.getInt("PP_STEP")
            )
        }
    }
}
