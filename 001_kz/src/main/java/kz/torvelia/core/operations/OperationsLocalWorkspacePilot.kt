/*
 * Converts between stored workspace entities and operation DTOs in both directions for workspace
 * bootstrap. buildBootstrapData assembles a bootstrap DTO from an organization and its branches,
 * modules and warehouses, merged over an optional seed. toLocalSnapshot goes the other way and
 * adds an account scope and per-branch sync states. Each call reads the clock once and stamps
 * every record with that same value. isRealBranchId decides which branch ids survive in both
 * directions.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.localdb.LocalAccountScope
import kz.torvelia.localdb.LocalBranch
import kz.torvelia.localdb.LocalModule
import kz.torvelia.localdb.LocalOrganization
import kz.torvelia.localdb.LocalSyncResource
import kz.torvelia.localdb.LocalSyncState
import kz.torvelia.localdb.LocalWarehouse
import kz.torvelia.localdb.LocalWorkspaceBootstrapSnapshot
import kz.torvelia.localdb.LocalWorkspaceMode

/**
 * Every profile field of the seed is kept except organization, branches and warehouses, and every
 * top-level field except profile, modules and generatedAt. With no seed, a profile holding only the
 * organization is built and then filled in the same way.
 */
internal fun buildBootstrapData(
    organization: LocalOrganization,
    branches: List<LocalBranch>,
    modules: List<LocalModule>,
    warehouses: List<LocalWarehouse>,
    seed: OperationBootstrapDataDto?
): OperationBootstrapDataDto {
    val now = getPlatformTimeMillis()
    val organizationDto = organization.toDto(now)
    val branchDtos = branches.map { it.toDto(now) }
    val moduleDtos = modules.map { it.toDto(now) }
    // Branches are converted first because each warehouse looks up its branchName among
    // branchDtos.
    val warehouseDtos = warehouses.map { it.toDto(branchDtos, now) }
    val profile = (seed?.profile ?: OperationCompanyProfileDto(organization = organizationDto)).copy(
        organization = organizationDto,
        branches = branchDtos,
        warehouses = warehouseDtos
    )
    return (seed ?: OperationBootstrapDataDto(profile = profile, generatedAt = now)).copy(
        profile = profile,
        modules = moduleDtos,
        generatedAt = now
    )
}

internal fun OperationBootstrapDataDto.toLocalSnapshot(
    accountId: String,
    activeBranchId: String
): LocalWorkspaceBootstrapSnapshot {
    val now = getPlatformTimeMillis()
    val organizationId = profile.organization.id
    // A trimmed activeBranchId wins if it is real. Otherwise the first real branch in the profile
    // is used, and if there is none the result is null. For example, " Administration " is not
    // real, so with profile branches ["", "b1"] the result is "b1".
    val normalizedBranchId = activeBranchId.trim().takeIf { it.isRealBranchId() }
        ?: profile.branches.firstOrNull { it.id.isRealBranchId() }?.id
    // Administration mode is chosen only when no real branch exists at all.
    val mode = if (normalizedBranchId == null) LocalWorkspaceMode.Administration else LocalWorkspaceMode.Branch
    // A branch also needs a non-blank organizationId, while warehouses are filtered by branchId
    // alone and modules not at all.
    val localBranches = profile.branches
        .filter { it.id.isRealBranchId() && it.organizationId.isNotBlank() }
        .map { it.toLocal(accountId, now) }
    val localWarehouses = profile.warehouses
        .filter { it.branchId.isRealBranchId() }
        .map { it.toLocal(accountId, now) }
    // Branches that own a warehouse are joined with the chosen branch, deduplicated, and each gets
    // one state per resource. For example, warehouses on b1, b1 and b2 with active branch b3 give
    // 3 × 4 = 12 states. A branch with no warehouse gets no state unless it is the chosen one.
    val syncStates = (localWarehouses.map { it.branchId } + normalizedBranchId)
        .filterNotNull()
        .filter { it.isRealBranchId() }
        .distinct()
        .flatMap { branchId ->
            listOf(
                LocalSyncResource.Organizations,
                LocalSyncResource.Branches,
                LocalSyncResource.Modules,
                LocalSyncResource.Warehouses
            ).map {
                // The arguments are positional, so their order must match the LocalSyncState
                // constructor. The same now value fills two slots and null fills two.
                LocalSyncState(
                    accountId,
                    organizationId,
                    branchId,
                    it,
                    now,
                    null,
                    now,
                    null
                )
            }
        }
    // The scope carries the same mode and normalizedBranchId that drove the sync states, and
    // organizations always holds exactly one entry.
    return LocalWorkspaceBootstrapSnapshot(
        accountId = accountId,
        scope = LocalAccountScope(
            accountId,
            organizationId,
            mode,
            normalizedBranchId,
            null,
            now
        ),
        organizations = listOf(profile.organization.toLocalOrganization(accountId, now)),
        branches = localBranches,
        modules = modules.map { it.toLocal(accountId, now) },
        warehouses = localWarehouses,
        syncStates = syncStates
    )
}

/**
 * The currency is always "KZT" here, and a createdAt of zero or less is stored as null.
 */
internal fun OperationOrganizationDto.toLocalOrganization(
    accountId: String,
    storedAt: Long = getPlatformTimeMillis()
): LocalOrganization =
    LocalOrganization(
        accountId = accountId,
        organizationId = id,
        name = name,
        binOrIin = binOrIin,
        status = status,
        module = module,
        businessType = businessType,
        currencyCode = "KZT",
        createdAtServer = createdAt.takeIf { it > 0 },
        updatedAtServer = storedAt
    )

/**
 * A non-positive createdAt becomes null, while updatedAtServer always takes the storage time.
 */
private fun OperationBranchDto.toLocal(accountId: String, storedAt: Long): LocalBranch =
    LocalBranch(
        accountId = accountId,
        organizationId = organizationId,
        branchId = id,
        name = name,
        city = city,
        address = address,
        timeZoneId = timeZoneId,
        defaultWarehouseId = defaultWarehouseId,
        isActive = isActive,
        createdAtServer = createdAt.takeIf { it > 0 },
        updatedAtServer = storedAt
    )

/**
 * A non-positive module updatedAt becomes null.
 */
private fun OperationOrganizationModuleDto.toLocal(accountId: String, storedAt: Long): LocalModule =
    LocalModule(
        accountId = accountId,
        organizationId = organizationId,
        moduleId = id,
        code = code,
        title = title,
        description = description,
        enabled = enabled,
        updatedAtServer = updatedAt.takeIf { it > 0 },
        updatedAtLocal = storedAt
    )

private fun OperationWarehouseDto.toLocal(accountId: String, storedAt: Long): LocalWarehouse =
    LocalWarehouse(
        accountId = accountId,
        organizationId = organizationId,
        branchId = branchId,
        warehouseId = id,
        name = name,
        address = address,
        isDefault = isDefault,
        isActive = isActive,
        createdAtServer = createdAt.takeIf { it > 0 },
        updatedAtServer = storedAt
    )

/**
 * A blank module, businessType or status is replaced by a fixed default. createdAt takes
 * createdAtServer when it is present and the call's timestamp otherwise.
 */
private fun LocalOrganization.toDto(createdAtFallback: Long): OperationOrganizationDto =
    OperationOrganizationDto(
        id = organizationId,
        module = module.ifBlank { "DISTRIBUTION" },
        businessType = businessType.ifBlank { "IP" },
        binOrIin = binOrIin,
        name = name,
        balanceTenge = 0L,
        phone = "",
        status = status.ifBlank { "ACTIVE" },
        createdAt = createdAtServer ?: createdAtFallback
    )

/**
 * createdAt comes from createdAtServer, falling back to the call's timestamp.
 */
private fun LocalBranch.toDto(createdAtFallback: Long): OperationBranchDto =
    OperationBranchDto(
        id = branchId,
        organizationId = organizationId,
        name = name,
        city = city,
        address = address,
        timeZoneId = timeZoneId,
        defaultWarehouseId = defaultWarehouseId,
        isActive = isActive,
        createdAt = createdAtServer ?: createdAtFallback
    )

/**
 * A missing updatedAtServer falls back to the call's timestamp.
 */
private fun LocalModule.toDto(updatedAtFallback: Long): OperationOrganizationModuleDto =
    OperationOrganizationModuleDto(
        id = moduleId,
        organizationId = organizationId,
        code = code,
        title = title,
        description = description,
        enabled = enabled,
        updatedAt = updatedAtServer ?: updatedAtFallback
    )

/**
 * branchName is taken from the first branch whose id matches and is empty when none matches.
 */
private fun LocalWarehouse.toDto(branches: List<OperationBranchDto>, createdAtFallback: Long): OperationWarehouseDto =
    OperationWarehouseDto(
        id = warehouseId,
        organizationId = organizationId,
        name = name,
        address = address,
        branchId = branchId,
        branchName = branches.firstOrNull { it.id == branchId }?.name ?: "",
        isDefault = isDefault,
        isActive = isActive,
        createdAt = createdAtServer ?: createdAtFallback
    )

// A blank id or the "administration" pseudo-branch does not denote a real branch.
internal fun String.isRealBranchId(): Boolean =
    trim().isNotBlank() && !trim().equals("administration", ignoreCase = true)
