/*
 * Everything the local workspace keeps for one account at once: its scope, organizations,
 * branches, modules, warehouses and sync states.
 */
package kz.torvelia.localdb

data class LocalWorkspaceBootstrapSnapshot(
    val accountId: String,
    val scope: LocalAccountScope,
    val organizations: List<LocalOrganization>,
    val branches: List<LocalBranch>,
    val modules: List<LocalModule>,
    val warehouses: List<LocalWarehouse>,
    val syncStates: List<LocalSyncState>,
)
