package kz.torvelia.core.presentation

/**
 * Результат подготовки попытки возврата.
 */
sealed interface RetailReturnAttemptPreparation {
    /** Попытка подготовлена. */
    data class Ready(val attempt: RetailReturnAttemptSnapshot) : RetailReturnAttemptPreparation

    /** Подготовка попытки завершилась конфликтом. */
    data class Conflict(val attempt: RetailReturnAttemptSnapshot) : RetailReturnAttemptPreparation

    /** Ошибка локального хранилища. */
    data object StorageFailure : RetailReturnAttemptPreparation
}
