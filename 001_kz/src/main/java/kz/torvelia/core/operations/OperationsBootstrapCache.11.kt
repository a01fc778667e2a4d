/*
 * Private list helpers that fold incoming operations data into cached lists and narrow those lists
 * by optional query arguments. Each typed merge calls mergeByStableId and then re-sorts, so
 * results stay ordered whatever order the incoming items arrive in. Every filter treats a null or
 * blank argument as no filter and returns the list unchanged.
 */
package kz.torvelia.core.operations

// Replaces existing items with incoming ones of the same id and appends incoming items that are new.
private inline fun <T> List<T>.mergeByStableId(
    incoming: List<T>,
    idOf: (T) -> String,
): List<T> {
    // Returns the receiver instance itself, not a copy.
    if (incoming.isEmpty()) return this
    // associateBy keeps the last incoming item for each id, so that item is the one used as a
    // replacement.
    val incomingById = incoming.associateBy(idOf)
    val existingIds = map(idOf).toSet()
    // Replacements keep the existing item's position; the callers' sort then reorders everything.
    val merged = map { item -> incomingById[idOf(item)] ?: item }
    return merged + incoming.filterNot { existingIds.contains(idOf(it)) }
}

private fun List<OperationProductDto>.mergeProductsById(incoming: List<OperationProductDto>) =
    mergeByStableId(incoming) { it.id }.sortedBy { it.name }

internal fun List<OperationBranchDto>.mergeBranchesById(incoming: List<OperationBranchDto>) =
    mergeByStableId(incoming) { it.id }.sortedBy { it.name }

private fun List<OperationCounterpartyDto>.mergeCounterpartiesById(incoming: List<OperationCounterpartyDto>) =
    mergeByStableId(incoming) { it.id }.sortedBy { it.name }

private fun List<OperationVisitDto>.mergeVisitsById(incoming: List<OperationVisitDto>) =
    mergeByStableId(incoming) { it.id }.sortedWith(compareBy({ it.planDate }, { it.counterpartyName }))

private fun List<OperationMovementDocumentDto>.mergeMovementDocumentsById(incoming: List<OperationMovementDocumentDto>): List<OperationMovementDocumentDto> {
    val merged = mergeByStableId(incoming) { it.id }
    // Newest createdAt first, cut to 100, so older documents drop out of the cache.
    return merged.sortedByDescending { it.createdAt }.take(100)
}

internal fun <T> List<T>.limitedTo(limit: Int?): List<T> {
    // A limit of 0 becomes 1 and 1000 becomes 500; a null limit returns the whole list.
    val normalized = limit?.coerceIn(1, 500) ?: return this
    return take(normalized)
}

private fun String.normalizeBranchWorkspaceId(): String {
    val value = trim()
    // Only this id is case-folded, so " Administration " becomes "administration"; other ids are
    // only trimmed.
    return if (value.equals("administration", ignoreCase = true)) "administration" else value
}

private fun List<OperationCounterpartyDto>.filterByCounterpartyRole(role: String?) =
    role?.trim()?.takeIf { it.isNotBlank() }?.let { normalized ->
        filter { it.role.equals(normalized, ignoreCase = true) }
    } ?: this

private fun List<OperationVisitDto>.filterByVisitScope(employeeUserId: String?, planDate: String?) =
    filter { visit ->
        val employeeMatches = employeeUserId?.trim()?.takeIf { it.isNotBlank() }
            ?.let { visit.employeeUserId == it } ?: true
        // The argument is trimmed, but visit.planDate must match it exactly.
        val dateMatches = planDate?.trim()?.takeIf { it.isNotBlank() }
            ?.let { visit.planDate == it } ?: true
        employeeMatches && dateMatches
    }

/**
 * A route is kept if at least one of its visits falls on the date.
 */
private fun List<OperationEmployeeRouteSummaryDto>.filterByRoutePlanDate(planDate: String?) =
    planDate?.trim()?.takeIf { it.isNotBlank() }?.let { normalized ->
        filter { route -> route.visits.any { it.planDate == normalized } }
    } ?: this

internal fun List<OperationMovementDocumentDto>.filterByDocumentType(type: String?) =
    type?.trim()?.takeIf { it.isNotBlank() }?.let { normalized ->
        filter { it.type.equals(normalized, ignoreCase = true) }
    } ?: this
