package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationBranchSwitchDto(
    val status: String = "OK"
)
