/*
 * A serializable record of one audit event, holding who acted, in which scope, and the old and new
 * status.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, only the seven fields without defaults must be present; any other field left out
 * becomes an empty string.
 */
@Serializable data class OperationReconciliationAuditEventDto(val actionId:String,val mismatchId:String,val connectorId:String,val entityType:String,val actionType:String,val actor:String,val actorRole:String="",val organizationId:String="",val branchId:String="",val warehouseId:String="",val reason:String="",val idempotencyKey:String="",val oldStatus:String="",val newStatus:String="",val safeResult:String="",val requestId:String="",val createdAt:Long)
