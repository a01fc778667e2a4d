/*
 * Asks OptioOperationsApi for intelligence reports from StandIn's backend. When one customer debt
 * is stored, the debt report yields a single attention insight for that customer. When nothing is
 * stored, the sales report yields only the insufficient-history notice.
 */
package kz.torvelia.core.main_utils.main

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kz.torvelia.core.intelligence.InsightKind
import kz.torvelia.core.intelligence.IntelligenceQuery
import kz.torvelia.core.operations.OptioOperationsApi

class IntelligenceTest {
    private val standIn = StandIn()

    @AfterTest
    fun stop() = standIn.stop()

    @Test
    fun debtInsightNamesTheCustomerWithTheStoredBalance() = runBlocking<Unit> {
        standIn.orderAndPayment(orderTenge = 9000, daysAgo = 10, paidTenge = 4000)
        standIn.signIn("+77010000001", "owner123")
        val report = OptioOperationsApi().getIntelligence(IntelligenceQuery.DEBT).getOrThrow()

        val insight = report.insights.single()
        assertEquals("Магазин Достык" to InsightKind.ATTENTION, insight.title to insight.kind)
        // Both figures are 5000, which is 9000 ordered less 4000 paid.
        assertEquals(listOf(5000.0, 5000.0), insight.metrics.map { it.value })
        assertEquals(1, report.totals.ordersCount)
    }

    @Test
    fun anOrganizationWithoutRecordsGetsTheDataLimitNotice() = runBlocking<Unit> {
        // This test stores nothing before signing in with this account.
        standIn.signIn("+77030000001", "factory123")
        val report = OptioOperationsApi().getIntelligence(IntelligenceQuery.SALES).getOrThrow()
        assertEquals(listOf(InsightKind.INSUFFICIENT_HISTORY), report.insights.map { it.kind })
    }
}
