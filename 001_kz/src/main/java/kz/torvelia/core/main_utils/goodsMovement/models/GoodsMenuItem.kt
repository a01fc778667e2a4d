/*
 * Fixed goods-menu entries as singleton objects carrying Russian labels; all() gathers them into
 * the ordered list used to build the menu.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

/**
 * Sealed, so a when over entries is exhaustive, yet a new object shows in all() only once it is
 * listed there.
 */
sealed class GoodsMenuItem(val title: String) {
    data object Home : GoodsMenuItem("ТМЦ")
    data object GoodsIn : GoodsMenuItem("Поступление товара")
    data object GoodsOut : GoodsMenuItem("Заказы")
    data object GoodsReturnIn : GoodsMenuItem("Возврат поступления")
    data object Visits : GoodsMenuItem("Визиты")
    data object GoodsReturnOut : GoodsMenuItem("Возврат продажи")
    data object WriteOff : GoodsMenuItem("Списание товара")
    data object Movement : GoodsMenuItem("Внутреннее перемещение")
    data object Inventory : GoodsMenuItem("Инвентаризация")
    data object InitialBalance : GoodsMenuItem("Ввод начальных остатков")


    companion object {
        /**
         * Returns a fresh list each call; GoodsReturnIn comes before GoodsOut here, unlike the
         * declaration order.
         */
        fun all(): List<GoodsMenuItem> {
            return listOf(
                Home,
                GoodsIn,
                GoodsReturnIn,
                GoodsOut,
                Visits,
                GoodsReturnOut,
                WriteOff,
                Movement,
                Inventory,
                InitialBalance
            )
        }
    }
}
