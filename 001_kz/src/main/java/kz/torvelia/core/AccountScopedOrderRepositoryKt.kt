/*
 * Derives the per-account order storage key, gives composables an order repository tied to the
 * session owner, and checks the offline queue for unsent orders.
 */
@file:JvmName("AccountScopedOrderRepositoryKt")

package kz.torvelia.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import kz.torvelia.core.operations.OfflineSyncOwner
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.operations.OptioCoreSessionStore

/**
 * Hex-encoding the UTF-8 bytes keeps underscores out of each part, so the separators stay
 * unambiguous; for example, "ab" becomes 6162.
 */
fun orderAccountStorageKey(owner: OfflineSyncOwner): String =
    "v2_${owner.organizationId.hex()}_${owner.userId.hex()}"

private fun String.hex(): String {
    val builder = StringBuilder()

    encodeToByteArray().forEach { byte ->
        builder.append(
            (byte.toInt() and 0xff).toString(16).padStart(2, '0')
        )
    }

    return builder.toString()
}

@Composable
fun rememberAccountOrderRepository(): OrderRepository {
    val session by OptioCoreSessionStore.snapshot.collectAsState()

    // Keyed on the session owner, so the repository is fetched again whenever the owner changes,
    // including to or from null.
    return remember(session?.owner) { getPlatformRepository() }
}

/**
 * Failed, blocked and conflict items also count as pending; only SENT items are excluded.
 */
fun isPendingOfflineOrder(orderId: String): Boolean =
    OfflineSyncQueue.currentAccountState.items.any { item ->
        item.status != OfflineSyncStatus.SENT &&
            item.orderPayload?.id == orderId
    }
