/*
 * Turns the post-operation reply of a payment into a PaymentResult. Each transaction, card, amount
 * and terminal field is read from the intent extras under its own key. The result is stored in the
 * inherited field before the base class opens its latch, and status updates that arrive earlier
 * are handled by the base class's onUpdate.
 */
package payment.terminal.callback

import android.content.Intent
import android.os.Message
import app.valralio.client.Logger
import app.valralio.client.PaymentListener
import app.valralio.client.PaymentResult
import app.valralio.client.PrinterListener

/**
 * The class is open so a subclass can override hooks such as onEvent or onPreOperation. These run
 * on the main looper for every message, before or after handleIntent.
 */
internal open class TransactionCallback(
    message: Message,
    listener: PaymentListener?,
    callback: PrinterListener?
) : ResponseCallback<PaymentResult>(message, listener, callback) {

    override fun handleIntent(msg: Message?) {
        val intent = msg?.obj as Intent

        // Pre-operation and update messages also pass through here. They leave result untouched,
        // and only the final message fills it.
        if (intent.action == "br.com.uol.pagseguro.PLUG_PAG_POST_OPERATION_ACTION") {

            Logger.log("[%s] Decrementing latch".format(TransactionCallback::class.java.simpleName))

            // The amount and balance stay as strings, exactly as the extras carry them. No number
            // parsing is done here.
            val extras = intent.extras
            // Every string field is null when its key is absent, while result falls back to 0.
            result = PaymentResult(

                message = extras?.getString("PP_MESSAGE"),
                errorCode = extras?.getString("PP_ERROR_CODE"),
                transactionCode = extras?.getString("PP_TRANSACTION_CODE"),
                transactionId = extras?.getString("PP_TRANSACTION_ID"),
                date = extras?.getString("PP_DATE"),
                time = extras?.getString("PP_TIME"),
                hostNsu = extras?.getString("PP_HOST_NSU"),
                cardBrand = extras?.getString("PP_CARD_BRAND"),
                bin = extras?.getString("PP_CARD_BIN"),
                holder = extras?.getString("PP_CARD_HOLDER"),
                userReference = extras?.getString("PP_USER_REFERENCE"),
                terminalSerialNumber = extras?.getString("PP_TERMINAL_SN"),
                amount = extras?.getString("PP_AMOUNT"),
                availableBalance = extras?.getString("PP_ACCOUNT_BALANCE"),
                cardApplication = extras?.getString("PP_CARD_APPLICATION"),
                cardCryptogram = extras?.getString("PP_CARD_CRYPTOGRAM"),
                label = extras?.getString("PP_LABEL"),
                cardHolderName = extras?.getString("PP_CARD_HOLDER_NAME"),
                cardHolderExt = extras?.getString("PP_CARD_HOLDER_NAME_EXT"),
                result = extras.getInt("PP_RESULT")
            )
        }
    }
}
