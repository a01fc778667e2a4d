/*
 * Immutable snapshot pairing a BootstrapRefreshModule with its displayed state; private, so usable
 * only within this file.
 */
package kz.torvelia.core.main_utils.sync

import kz.torvelia.core.operations.BootstrapRefreshModule

internal data class DataModuleRowModel(
    val module: BootstrapRefreshModule,
    val title: String,
    val count: Int,
    val refreshing: Boolean,
    val updatedAt: Long?,
    val error: String?
)
