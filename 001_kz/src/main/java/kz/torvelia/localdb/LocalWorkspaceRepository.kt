/*
 * Local store of the workspaces an account has used on this device. The desktop build has none
 * (createLocalWorkspaceRepositoryOrNull returns null), so nothing implements it here.
 */
package kz.torvelia.localdb

interface LocalWorkspaceRepository {
    suspend fun getOrganizations(accountId: String): List<LocalOrganization>
    suspend fun getAccountScope(accountId: String): LocalAccountScope?
    suspend fun getBranches(accountId: String, organizationId: String): List<LocalBranch>
    suspend fun getModules(accountId: String, organizationId: String): List<LocalModule>
    suspend fun getWarehouses(accountId: String, organizationId: String, branchId: String): List<LocalWarehouse>
    suspend fun saveSnapshot(snapshot: LocalWorkspaceBootstrapSnapshot)
    suspend fun saveAccountScope(scope: LocalAccountScope)
    suspend fun deleteAccount(accountId: String)
}
