/*
 * Serializable option of the branch workspace (a warehouse or a permission); no screen reads its
 * fields yet.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
class OperationBranchOption
