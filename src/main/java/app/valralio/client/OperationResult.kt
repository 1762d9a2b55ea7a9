package app.valralio.client

/**
 * The outcome of a print or other terminal operation, as the callbacks read it from the reply.
 */
data class OperationResult(
    val result: Int,
    val message: String?,
    val errorCode: String?,
    val step: Int
)
