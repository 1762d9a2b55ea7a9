/*
 * Builds the status text for a terminal event, either from a numeric code or from text that comes
 * with the event. Codes are looked up in one shared table that is filled when the companion is
 * initialised. Codes with no entry use the text stored under -1.
 */
package app.valralio.client

import android.text.TextUtils
import android.util.SparseArray

class StatusMessage {
    val message: String?
    val code: Int

    internal constructor(errorCode: Int) {
        code = errorCode
        message = messageFor(errorCode)
    }

    internal constructor(customMessage: String){
        // -2 marks an event that carries its own text
        code = -2

        // TextUtils.isEmpty treats null and "" alike, so an empty custom text gives a null message
        // rather than an empty string.
        if (TextUtils.isEmpty(customMessage)) {
            this.message = null
        } else {
            this.message = customMessage
        }
    }


    companion object {
        private val messages = StatusMessageMap()

        // Unknown codes fall back to the generic processing text
        fun messageFor(errorCode: Int): String {
            // Code 18 returns its own entry. Code 9 has no entry, so it gets the -1 text. Codes 16
            // and 17 hold empty strings, which are not null and are returned as they are.
            return if (messages[errorCode] != null) messages[errorCode] as String else messages[-1] as String
        }
    }
}

/**
 * 20 is only the initial capacity. The map still grows if more codes are added.
 */
internal class StatusMessageMap : SparseArray<String>(20) {
    init {
        put(0, "INSIRA O CARTÃO")
        put(1, "CARTÃO INSERIDO")
        put(2, "DIGITE A SENHA")
        put(3, "SENHA VERIFICADA")
        put(4, "PAGAMENTO FINALIZADO")
        put(5, "PROCESSANDO")
        put(6, "CHAVE INSERIDA")
        put(7, "RETIRE O CARTÃO")
        put(8, "CARTÃO REMOVIDO")
        put(15, "ATIVADO")
        put(16, "")
        put(17, "")
        put(18, "TRANSAÇÃO AUTORIZADA")
        put(19, "TRANSAÇÃO NÃO AUTORIZADA")
        put(-1, "PROCESSANDO")
    }
}
