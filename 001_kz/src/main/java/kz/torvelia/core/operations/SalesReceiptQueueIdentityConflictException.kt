/*
 * Thrown when a sales receipt is queued under an idempotency key that the queue already holds
 * with other data.
 */
package kz.torvelia.core.operations

class SalesReceiptQueueIdentityConflictException : IllegalStateException(
    "Продажа с этим ключом уже есть в очереди с другими данными. " +
        "Откройте сохранённую продажу; повторная продажа не создана.",
)
