package kz.torvelia.core.main_utils.dms

import androidx.compose.runtime.mutableStateOf
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.dms.DmsOption
import kz.torvelia.core.main_utils.main.StandIn
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Drives the DMS panel functions against StandIn, while the class fields hold the panel's state
 * between calls as a screen would. One OptioOperationsApi instance serves both accounts in turn:
 * the test signs in one side, loads or submits, then signs in the other. StandIn is stopped after
 * each test.
 */
class DmsNetworkTest {
    private val standIn = StandIn()
    private val api = OptioOperationsApi()
    private val data = mutableStateOf<DmsDashboard?>(null)
    private val loading = mutableStateOf(false)
    private val period = mutableStateOf("")
    private val error = mutableStateOf<String?>(null)
    private val inviteCode = mutableStateOf<String?>(null)

    @AfterTest
    fun stop() = standIn.stop()

    /**
     * coroutineScope waits for every coroutine dmsPanelSubmit launches in it, so data, error and
     * inviteCode are final when submit returns.
     */
    private suspend fun submit(action: DmsAction, command: DmsCommand) = coroutineScope {
        dmsPanelSubmit(this, loading, api, inviteCode, data, period, error, action, command)
    }

    @Test
    fun invitedDistributorAcceptsAndIsListedOnBothSides() = runBlocking<Unit> {
        standIn.signIn("+77030000001", "factory123")
        dmsPanelLoad(api, data, loading, period, error)
        val buyer = data.value!!.buyers.single()
        // The factory side invites its only buyer. The buyer then shows up as a partner in PENDING
        // state.
        submit(DmsAction.INVITE, DmsCommand(buyerId = buyer.id, region = "Алматы", territory = "Медеу"))
        assertEquals(listOf("ТОО «Дала Дистрибуция»" to "PENDING"), data.value!!.partners.map { it.name to it.status })

        standIn.signIn("+77010000001", "owner123")
        // The distributor accepts with the code the invite stored in inviteCode, and assertNotNull
        // returns that value. Its own list then shows the factory as ACTIVE with one active
        // partner.
        submit(DmsAction.ACCEPT, DmsCommand(code = assertNotNull(inviteCode.value)))
        assertEquals(listOf("ТОО «Шымкент Өнім»" to "ACTIVE"), data.value!!.partners.map { it.name to it.status })
        assertEquals(1, data.value!!.summary!!.activePartners)
    }

    @Test
    fun anEmptyPartnerFieldIsRefusedWithItsMessage() = runBlocking<Unit> {
        standIn.signIn("+77030000001", "factory123")
        dmsPanelLoad(api, data, loading, period, error)
        var message: String? = null
        // A partner field of only spaces counts as empty, and inviteBuyer hands its message to the
        // callback.
        inviteBuyer(api, data.value!!, mutableStateOf("  "), mutableStateOf(emptyList<DmsOption>())) { message = it }
        assertEquals("Введите БИН или название контрагента", message)

        // Submitting an invite without a buyerId sets error and leaves the partner list empty.
        submit(DmsAction.INVITE, DmsCommand(region = "Алматы", territory = "Медеу"))
        assertNotNull(error.value)
        assertEquals(emptyList(), data.value!!.partners)
    }
}
