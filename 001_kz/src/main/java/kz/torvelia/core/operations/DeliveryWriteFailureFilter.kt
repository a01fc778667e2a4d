/*
 * True only for BackendApiException errors with status 400 or 422; other errors or a missing
 * status give false.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.i18n.BackendApiException

internal object DeliveryWriteFailureFilter : (Throwable) -> Boolean {
  override fun invoke(error: Throwable): Boolean =
    (error as? BackendApiException)?.details?.statusCode in setOf(400, 422)
}
