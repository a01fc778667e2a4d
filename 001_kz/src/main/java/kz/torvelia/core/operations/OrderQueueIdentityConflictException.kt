/*
 * Signals that a queued order has the same id but different data, so it was not created again.
 */
package kz.torvelia.core.operations

class OrderQueueIdentityConflictException : IllegalStateException(
    "Заказ с этим идентификатором уже есть в очереди с другими данными. " +
        "Откройте сохранённый заказ; повторное создание не выполнено.",
)
