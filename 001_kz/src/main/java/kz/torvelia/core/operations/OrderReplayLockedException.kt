package kz.torvelia.core.operations

/** Thrown when an order request is already locked for sending. */
class OrderReplayLockedException : OfflineReplayLockedException(
    "Запрос заказа уже зафиксирован для отправки. Сначала повторите синхронизацию " +
        "или сверьте его с сервером; изменение и удаление до сверки недоступны.",
)
