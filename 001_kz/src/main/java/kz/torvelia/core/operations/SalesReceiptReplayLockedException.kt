/*
 * Signals that an offline sales receipt replay is already locked, reusing
 * OfflineReplayLockedException with a fixed user-facing message.
 */
package kz.torvelia.core.operations

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class SalesReceiptReplayLockedException
    : OfflineReplayLockedException("Продажа уже зафиксирована для отправки. Сначала дождитесь синхронизации или сверьте чек с сервером; удаление до подтверждения недоступно.")
