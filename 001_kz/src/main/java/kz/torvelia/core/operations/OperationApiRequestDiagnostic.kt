/*
 * Holds one API request's outcome and timing, deriving slow and error flags.
 */
package kz.torvelia.core.operations

data class OperationApiRequestDiagnostic(
    val method: String,
    val path: String,
    val statusCode: Int?,
    val durationMs: Long,
    val responseBytes: Long?,
    val capturedAt: Long,
    val requestId: String = "",
    val errorId: String = "",
    val errorMessage: String? = null,
) {
    val isSlow: Boolean
        get() = durationMs >= 1_000L

    /**
     * A null status counts as an error, as does any status of 400 or above or any error message.
     */
    val isError: Boolean
        get() = statusCode == null || statusCode >= 400 || errorMessage != null
}
