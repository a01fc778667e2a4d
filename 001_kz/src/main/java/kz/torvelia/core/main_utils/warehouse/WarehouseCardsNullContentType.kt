package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationWarehouseDto

// Warehouse card items share a single, unspecified content type.
val WarehouseCardsNullContentType = { _: OperationWarehouseDto? -> null }
