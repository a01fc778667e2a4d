/*
 * Draws the lazy list row at an index by casting the item to a stock lot and handing it, with its
 * status label and a click handler, to DistributionWarehouseLotRow. The click handler writes both
 * shared state holders: it sets the selected lot and clears the editor. The handler is cached in
 * the composer so that recomposition reuses it. The whole body is skipped when scope and index are
 * unchanged.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kz.torvelia.core.operations.StockLotDto

// Renders one stock lot row of the lazy list; clicking it selects the lot.
class LazyItemContent<E>(
    private val items: List<Any?>,
    private val selectedLotDelegate: MutableState<StockLotDto?>,
    private val editorDelegate: MutableState<E?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller gave no change bits for scope, the composer is asked and 0x4 (changed)
        // or 0x2 (unchanged) is recorded; the next line does the same for index with 0x20 or 0x10.
        if (changed and 0x6 == 0) dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        if (changed and 0x30 == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        // A result of 0x92 means scope and index were both marked unchanged, so the previous
        // output is kept.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Any item that is not a StockLotDto makes this cast throw.
            val lot = this.items.get(index) as StockLotDto
            val dirty1 = 0xE and dirty
            val selectedLot = this.selectedLotDelegate
            val editorState = this.editorDelegate
            composer.startReplaceGroup(1521333770)
            sourceInformation(
                composer,
                "C*275@14177L104,275@14111L170:ProcurementWorkspace.kt#6n3ht3"
            )
            val toneLabel = lotStatus(lot.expirationStatus)
            composer.startReplaceGroup(-1746271574)
            sourceInformation(
                composer,
                "CC(remember):ProcurementWorkspace.kt#9igjgp"
            )
            val invalid =
                dirty1 and 0x70 xor 0x30 > 32 && composer.changedInstance(lot) || dirty1 and 0x30 == 32
            var remembered = composer.rememberedValue()
            // The handler is built only when nothing is stored yet or the lot check reports a
            // change.
            if (invalid || remembered === Composer.Empty) {
                val onClick =
                    { selectedLot.value = lot; editorState.value = null }
                composer.updateRememberedValue(onClick)
                remembered = onClick
            }
            val onSelect = remembered as () -> Unit
            composer.endReplaceGroup()
            DistributionWarehouseLotRow(
                lot,
                toneLabel,
                onSelect,
                composer,
                StockLotDto.`$stable` or (dirty1 shr 3 and 0xE)
            )
            // Closes the group opened before toneLabel; start and end calls must pair up.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
