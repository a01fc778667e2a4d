/*
 * Serializable commission entry of the finance summary; no screen reads its fields yet.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
class OperationFinanceCommissionDto
