package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** `RETAIL` — розница, `WHOLESALE` — опт. */
@Serializable
enum class OperationPriceListMode { RETAIL, WHOLESALE }
