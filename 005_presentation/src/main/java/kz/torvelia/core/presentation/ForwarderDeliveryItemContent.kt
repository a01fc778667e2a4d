/*
 * Renders the delivery actions for the movement document at a given lazy-list index. Each instance
 * holds the item list plus every piece of form, error and status state behind those actions,
 * stored as star-projected states. At composition it casts them back to their concrete types and
 * passes them on. Every index receives the same state instances, so a comment, payment amount,
 * return quantity or error entered for one document is visible to every other item. The list must
 * be the same one the lazy list indexes, so that each index points at a movement document.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import kz.torvelia.core.operations.OperationMovementDocumentDto

/** Lazy-list item content that renders the delivery actions for one movement document. */
internal class ForwarderDeliveryItemContent(
    private val items: List<Any>,
    private val canUpdate: Boolean,
    private val paidDeliveryIds: SnapshotStateList<*>,
    private val returnedDeliveryIds: SnapshotStateList<*>,
    private val errorMessage: androidx.compose.runtime.MutableState<*>,
    private val api: kz.torvelia.core.operations.OptioOperationsApi,
    private val deliveryComment: androidx.compose.runtime.MutableState<*>,
    private val directTransferDocument: androidx.compose.runtime.MutableState<*>,
    private val attemptDraft: androidx.compose.runtime.MutableState<*>,
    private val paymentAmount: androidx.compose.runtime.MutableState<*>,
    private val paymentComment: androidx.compose.runtime.MutableState<*>,
    private val actionIdempotencyKey: androidx.compose.runtime.MutableState<*>,
    private val paymentDocument: androidx.compose.runtime.MutableState<*>,
    private val returnReason: androidx.compose.runtime.MutableState<*>,
    private val returnQuantities: androidx.compose.runtime.MutableState<*>,
    private val returnDocument: androidx.compose.runtime.MutableState<*>,
    private val onChanged: () -> Unit = {},
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The lazy list calls this with its item scope and an index, and the scope is not used. An
     * index outside the list throws from the list lookup. An element that is not a movement
     * document fails the final cast. The state casts are unchecked because of generic erasure. A
     * state created with a different value type is not rejected here. The mismatch surfaces only
     * later, when the action composable reads or writes a value of the wrong type.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The captured states are stored untyped and restored to their concrete types here.
        @Suppress("UNCHECKED_CAST")
        ForwarderDeliveryWorkspaceDocumentActions(
            canUpdate = canUpdate,
            paidDeliveryIds = paidDeliveryIds as SnapshotStateList<String>,
            returnedDeliveryIds = returnedDeliveryIds as SnapshotStateList<String>,
            errorMessage = errorMessage as androidx.compose.runtime.MutableState<String?>,
            api = api,
            deliveryComment =
                deliveryComment as androidx.compose.runtime.MutableState<String>,
            directTransferDocument =
                directTransferDocument as androidx.compose.runtime.MutableState<String>,
            attemptDraft =
                attemptDraft as androidx.compose.runtime.MutableState<ForwarderDeliveryAttemptDraft?>,
            paymentAmount =
                paymentAmount as androidx.compose.runtime.MutableState<String>,
            paymentComment =
                paymentComment as androidx.compose.runtime.MutableState<String>,
            actionIdempotencyKey =
                actionIdempotencyKey
                    as androidx.compose.runtime.MutableState<String>,
            paymentDocument =
                paymentDocument as androidx.compose.runtime.MutableState<String>,
            returnReason =
                returnReason as androidx.compose.runtime.MutableState<String>,
            returnQuantities =
                returnQuantities as androidx.compose.runtime.MutableState<Map<String, Int>>,
            returnDocument =
                returnDocument as androidx.compose.runtime.MutableState<String>,
            document = items[index] as OperationMovementDocumentDto,
            onChanged = onChanged,
        )
    }
}
