package app.valralio.client

/**
 * A payment's outcome as TransactionCallback reads it from the post-operation extras.
 */
data class PaymentResult(
    val message: String?,
    val errorCode: String?,
    val transactionCode: String?,
    val transactionId: String?,
    val date: String?,
    val time: String?,
    val hostNsu: String?,
    val cardBrand: String?,
    val bin: String?,
    val holder: String?,
    val userReference: String?,
    val terminalSerialNumber: String?,
    val amount: String?,
    val availableBalance: String?,
    val cardApplication: String?,
    val cardCryptogram: String?,
    val label: String?,
    val cardHolderName: String?,
    val cardHolderExt: String?,
    val result: Int
)
