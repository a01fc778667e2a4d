/*
 * Covers three things: saving and reading back an edited dashboard layout, refusing text that is
 * not a layout, and building today's revenue figure from receipts and sale documents. The layout
 * test edits the Director preset, then round-trips it through DashboardConfigurationStore and
 * through encodeDashboardConfiguration/decodeDashboardConfiguration. The revenue test gives
 * dashboardSnapshots hand-built sources and needs no backend.
 */
package kz.torvelia.core.main_utils.main

import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationSalesReceiptDto

class DashboardConfigurationTest {
    @Test
    fun addedMovedAndResizedWidgetsAreReadBackAsSaved() {
        // This runs before anything is saved, so anything the store writes relative to the home
        // directory stays under target.
        System.setProperty("user.home", java.io.File("target/test-home").absolutePath)
        val director = SavedDashboardConfiguration(DashboardPreset.Director, DashboardPreset.Director.metricKeys)
        // Dropping one title from the six-widget preset and appending another still leaves six
        // widgets, with the new one last at index 5.
        val titles = director.widgets.map { it.title }.filter { it != "План/факт визитов" } + "Возвраты клиентов"
        // moveWidget(5, 1) lifts the appended widget to index 1. That is why orders.returns is
        // second in the expected keys, and why resizeWidget(1, ...) targets it.
        val edited = director.withMetrics(titles, mapOf("Возвраты клиентов" to DashboardWidgetKind.Line))
            .moveWidget(5, 1)
            .resizeWidget(1, 480, 240)

        assertEquals(listOf("finance.revenue_today", "orders.returns", "orders.active_today", "finance.receivables", "inventory.low_stock", "delivery.overdue"), edited.metricKeys)
        assertEquals(DashboardWidgetKind.Line to 480, edited.widgets[1].kind to edited.widgets[1].widthDp)
        DashboardConfigurationStore.save("test:layout", edited)
        assertEquals(edited, DashboardConfigurationStore.load("test:layout"))
        // A last widget without a title keeps its size.
        val untitled = edited.copy(widgets = edited.widgets.dropLast(1) + edited.widgets.last().copy(title = ""))
        assertEquals(untitled, decodeDashboardConfiguration(encodeDashboardConfiguration(untitled)))
    }

    @Test
    fun aFileThatIsNotAConfigurationIsRefused() {
        // Tab-separated rows are not an encoded configuration, so they decode to null.
        assertNull(decodeDashboardConfiguration("name\tqty\nmilk\t5"))
    }

    @Test
    fun todaysRevenueCountsReceiptsAndOrdersOnceAndSkipsFailedSources() {
        val today = LocalDate.now().toString()
        fun receipt(id: String, amount: Long, status: String = "COMPLETED", date: String = today) =
            OperationSalesReceiptDto(id = id, organizationId = "org", receiptNumber = id, status = status, documentDate = date, amountTenge = amount, createdAt = 0)
        fun order(id: String, amount: Long, fromReceipt: String = "") =
            OperationMovementDocumentDto(id = id, organizationId = "org", type = "SALE", number = id, status = "ACCEPTED", documentDate = today, amountTenge = amount, sourceReceiptId = fromReceipt, createdAt = 0)
        // Among the receipts, r1 counts, r2 is cancelled and r3 is dated yesterday; among the
        // documents, o1 counts and o2 was created from r1.
        val sources = DashboardSources(
            summary = null,
            receipts = listOf(receipt("r1", 2250), receipt("r2", 1000, status = "CANCELLED"), receipt("r3", 900, date = LocalDate.now().minusDays(1).toString())),
            stock = null,
            documents = listOf(order("o1", 5200), order("o2", 2250, fromReceipt = "r1")),
            visits = null, routes = null, customers = null,
        )
        val snapshots = dashboardSnapshots(sources, today)

        // 7 450 is r1's 2 250 plus o1's 5 200; o2 repeats r1's sale, so it is not added again.
        assertEquals("7 450 ₸", snapshots.getValue("finance.revenue_today").value)
        // Stock is null, so no low-stock snapshot is produced.
        assertNull(snapshots["inventory.low_stock"])
    }
}
