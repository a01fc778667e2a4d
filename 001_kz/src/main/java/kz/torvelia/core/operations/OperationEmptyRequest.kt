/*
 * Declares a field-less serializable singleton, the body of requests that carry no data, which
 * encodes as an empty structure.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
internal object OperationEmptyRequest
