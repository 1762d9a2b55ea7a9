package payment.terminal.callback

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

internal abstract class MessengerConnection(
    private val message: Message
) : ServiceConnection {

    /**
     * Every callback runs on the main looper. The latch is only released from here, so calling
     * awaitReply() on the main thread never returns.
     */
    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            // Each incoming message must carry an Intent in obj; anything else fails this cast.
            val intent = msg?.obj as Intent

            onUpdate(msg)

            if (intent.action == "br.com.uol.pagseguro.PLUG_PAG_PRE_OPERATION_ACTION") {
                onPreOperation(msg)
            }

            // handleIntent must run before onPostOperation, so the result is assigned before
            // waiters are released.
            handleIntent(msg)

            onEvent(msg)

            if (intent.action == "br.com.uol.pagseguro.PLUG_PAG_POST_OPERATION_ACTION") {
                onPostOperation(msg)
            }
        }
    })

    fun getMessenger() = messenger

    open fun onUpdate(msg: Message?) : Unit {}

    open fun onPreOperation(msg: Message?) : Unit {}

    protected abstract fun handleIntent(msg: Message?)

    open fun onEvent(msg: Message?) : Unit {}

    open fun onPostOperation(msg: Message?) : Unit {}

    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {

        val service = Messenger(service)
        // The request goes out as soon as the binding connects; replies come back through
        // getMessenger().
        service.send(message)
    }

    override fun onServiceDisconnected(className: ComponentName?) {
        /*
             This is called when the connection with the service has been
             unexpectedly disconnected -- that is, its process crashed.
         */
    }
}
