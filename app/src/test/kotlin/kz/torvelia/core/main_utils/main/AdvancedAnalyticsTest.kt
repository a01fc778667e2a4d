/*
 * Checks the advanced analytics report and its file exports against sales written straight into
 * the in-process backend that StandIn starts, and checks that a malformed period is answered with
 * HTTP 400. Each test signs in first, because the API calls rely on the session that
 * StandIn.signIn sets.
 */
package kz.torvelia.core.main_utils.main

import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.operations.OptioOperationsApi

class AdvancedAnalyticsTest {
    private val standIn = StandIn()
    private val today = LocalDate.now()

    @AfterTest
    fun stop() = standIn.stop()

    @Test
    fun reportAndItsExportsComeFromStoredSales() = runBlocking<Unit> {
        standIn.orderAndPayment(orderTenge = 9000, daysAgo = 10, paidTenge = 4000)
        standIn.store("org-dist", "products", buildJsonObject { put("id", "p-1"); put("name", "Молоко"); put("category", "Молочные"); put("purchasePriceTenge", 700) })
        standIn.signIn("+77010000001", "owner123")
        val api = OptioOperationsApi()
        // The 30-day window ending today includes the order stored 10 days back.
        val report = api.getAdvancedAnalytics(today.minusDays(30).toString(), today.toString(), null).getOrThrow()

        // Gross profit of 2000 is the 9000 revenue less 10 units at the product's purchase price
        // of 700.
        assertEquals(9000L to 2000L, report.totals.revenue to report.totals.grossProfit)
        assertEquals(listOf("Молочные: 9 000 ₸"), analyticsRows(report, AnalyticsTab.Categories))
        // Both figures are 5 000, which is 9 000 ordered less 4 000 paid.
        assertEquals(listOf("Магазин Достык: 5 000 ₸ / 5 000 ₸"), analyticsRows(report, AnalyticsTab.Debt))
        val xlsx = api.exportAdvancedAnalytics(report.periodFrom, report.periodTo, null, "xlsx").getOrThrow()
        val pdf = api.exportAdvancedAnalytics(report.periodFrom, report.periodTo, null, "pdf").getOrThrow()
        // An XLSX file is a ZIP archive, so it starts with PK; a PDF starts with %PDF.
        assertEquals("PK" to "%PDF", xlsx.decodeToString(0, 2) to pdf.decodeToString(0, 4))
    }

    @Test
    fun aMalformedPeriodIsRefused() = runBlocking<Unit> {
        standIn.signIn("+77010000001", "owner123")
        // The month field of this start date is out of range.
        val failure = OptioOperationsApi().getAdvancedAnalytics("2026-13-01", today.toString(), null).exceptionOrNull()
        assertEquals(400, assertIs<BackendApiException>(failure).details.statusCode)
    }
}
