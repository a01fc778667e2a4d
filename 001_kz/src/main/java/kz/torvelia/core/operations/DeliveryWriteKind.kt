/*
 * Serializable set of delivery operation kinds that a journal entry can record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class DeliveryWriteKind { SHIP, ATTEMPT, PAYMENT, RETURN, TRIP }
