/*
 * Signals a switched account, with a Russian user-facing retry message.
 */
package kz.torvelia.core.operations

class OptioSessionChangedException : IllegalStateException(
    "Аккаунт изменился. Повторите действие в исходном аккаунте.",
)
