/*
 * Defers a movement PDF download, fetching the bytes for the captured id on each invocation.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OptioOperationsApi

private class MovementPdfCall(
    val api: OptioOperationsApi,
    val id: String,
) : suspend () -> Result<ByteArray> {
    override suspend operator fun invoke() = api.distributionMovementPdf(id)
}
