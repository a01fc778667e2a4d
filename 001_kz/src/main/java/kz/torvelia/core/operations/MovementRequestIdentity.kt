/*
 * Fills a blank movement number from generate, leaving any existing number unchanged.
 */
package kz.torvelia.core.operations

internal fun OperationCreateMovementDocumentRequest.withStableMovementNumber(generate: () -> String): OperationCreateMovementDocumentRequest {
    if (number.isNotBlank()) return this
    val generated = generate()
    // A blank generated value throws IllegalArgumentException.
    require(generated.isNotBlank()) { "Movement request identity must not be blank" }
    return copy(number = generated)
}
