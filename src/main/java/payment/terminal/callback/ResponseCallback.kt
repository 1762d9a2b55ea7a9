/*
 * Base class for callbacks that wait for a single reply. Subclasses set result in handleIntent,
 * and the post-operation message then opens a one-shot latch so a thread blocked in awaitReply()
 * can read it. While waiting, update messages go to the payment listener as status events, or to
 * the printer listener as success or error outcomes.
 */
package payment.terminal.callback

import android.content.Intent
import android.os.Message
import app.valralio.client.OperationResult
import app.valralio.client.PaymentListener
import app.valralio.client.PrinterListener
import app.valralio.client.StatusMessage
import java.util.concurrent.CountDownLatch

internal abstract class ResponseCallback<RESULT : Any>(
    message: Message,
    private val listener: PaymentListener? = null,
    private val callback: PrinterListener? = null,
) : MessengerConnection(message) {

    /**
     * Counts down only once, so after the first post-operation event awaitReply() returns at once.
     */
    private val latch by lazy { CountDownLatch(1) }

    /**
     * Reading result before any post-operation message has set it throws
     * UninitializedPropertyAccessException.
     */
    @Suppress("PropertyName")
    lateinit var result : RESULT

    override fun onPostOperation(msg: Message?) {
        super.onPostOperation(msg)

        // The handler calls handleIntent before onPostOperation, so result is already set when the
        // latch opens.
        latch.countDown()
    }

    override fun onUpdate(msg: Message?) {
        val intent = msg?.obj as Intent
        val code: Int

        if (intent.action == "br.com.uol.pagseguro.PLUG_PAG_UPDATE_ACTION") {

            val eventMessage = intent.getStringExtra("PP_MESSAGE")
            // If no code is sent, -3 is used. StatusMessage(-3) finds no entry and falls back to
            // the -1 text.
            code = intent.getIntExtra("PP_CODE", -3)
            val errorMessage = intent.getStringExtra("PP_ERROR_MESSAGE")
            val result = intent.getIntExtra("PP_RESULT", 0)
            val errorCode = intent.getStringExtra("PP_ERROR_CODE")

            if (intent.getStringExtra("PP_ACTION") == "PP_ACTION_UPDATE_MESSAGE") {

                // -2 means the event carries its own text
                val message = when (code) {
                    -2 -> StatusMessage(eventMessage)
                    else -> StatusMessage(code)
                }

                listener?.onEvent(message)

            } else {
                val step : Int = intent.getIntExtra("PP_STEP", -1)
                val operationResult = OperationResult(result, errorMessage, errorCode, step)

                // Only 0 counts as success, and a missing PP_RESULT also defaults to 0. Any other
                // value, such as -1 or 5, goes to onError.
                if (result != 0) callback?.onError(operationResult)
                else callback?.onSuccess(operationResult)
            }
        }
        super.onUpdate(msg)
    }

    /**
     * Waits with no timeout, so it returns only after a post-operation message arrives.
     */
    fun awaitReply() = latch.await()
}
