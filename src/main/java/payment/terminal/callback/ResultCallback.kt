/*
 * Waits for a reply that carries only a result code. On the post-operation message, it wraps the
 * PP_RESULT extra in a ValraLioAbortResult. No printer listener is passed, so update outcomes
 * reach no printer callback.
 */
package payment.terminal.callback

import android.content.Intent
import android.os.Message
import app.valralio.client.Logger
import app.valralio.client.PaymentListener
import app.valralio.client.ValraLioAbortResult

internal open class ResultCallback(
    message: Message,
    listener: PaymentListener?
) : ResponseCallback<ValraLioAbortResult>(message, listener) {

    override fun handleIntent(msg: Message?) {
        val intent = msg?.obj as Intent

        if (intent.action == "br.com.uol.pagseguro.PLUG_PAG_POST_OPERATION_ACTION") {

            Logger.log("[%s] Decrementing latch".format(ResultCallback::class.java.simpleName))

            val extras = intent.extras
            // A missing PP_RESULT key gives 0.
            result = ValraLioAbortResult(extras.getInt("PP_RESULT"))
        }
    }
}
