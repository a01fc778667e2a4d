/*
 * Serializable result of one QA smoke check; no screen reads its fields yet.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
class OperationQaSmokeCheckDto
