/*
 * Declares a field-less serializable singleton, visible only in this file, which encodes as an
 * empty structure.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
private object OperationEmptyRequest
