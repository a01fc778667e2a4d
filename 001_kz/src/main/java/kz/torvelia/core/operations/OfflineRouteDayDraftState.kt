/*
 * Serializable per-visit draft data keyed by visit id. Each map defaults to empty, so absent
 * fields decode as empty maps.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OfflineRouteDayDraftState(
    val checklistAnswersByVisitId: Map<String, List<FieldChecklistItemDto>> = emptyMap(),
    val localNotesByVisitId: Map<String, String> = emptyMap(),
    val draftOrderIdsByVisitId: Map<String, String> = emptyMap(),
)
