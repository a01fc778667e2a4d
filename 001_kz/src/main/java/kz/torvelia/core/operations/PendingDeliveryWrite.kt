/*
 * Holds one delivery write queued offline, serializable with its owner, backend, kind, parcel
 * title, queuing affordance and JSON request payload. The constructor is internal, and
 * @ConsistentCopyVisibility makes the generated copy internal too. The details getter rebuilds its
 * summary on every read from up to five payload primitives, in fixed order, joined by " · "; for
 * example amountTenge 500 and action "return" give "500 ₸ · return".
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * One delivery write queued while offline, with the request payload it carries.
 */
@ConsistentCopyVisibility
@Serializable
data class PendingDeliveryWrite internal constructor(
    internal val owner: OfflineSyncOwner,
    internal val backend: String,
    val kind: DeliveryWriteKind,
    /** Human title naming the parcel. */
    val target: String,
    /** Which offline affordance queued this. */
    val fulfillment: String,
    internal val payload: JsonObject,
) {
    /**
     * A human summary of the captured payload. Only the fields present are
     * included; blank reason and comment are skipped.
     */
    val details: String get() = listOfNotNull(
        (payload["amountTenge"] as? JsonPrimitive)?.content?.let { "$it ₸" },
        (payload["action"] as? JsonPrimitive)?.content,
        (payload["outcome"] as? JsonPrimitive)?.content,
        (payload["reason"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() },
        (payload["comment"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() },
    ).joinToString(" · ")

    /**
     * Replaces the data class's generated toString, so only the kind's name is printed and target,
     * fulfillment and payload never appear in the string form.
     */
    override fun toString(): String = "PendingDeliveryWrite(${kind.name})"
}
