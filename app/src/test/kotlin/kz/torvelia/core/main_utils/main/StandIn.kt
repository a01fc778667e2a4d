/*
 * Starts the backend in-process, points the program at it through system properties, signs in by
 * posting to the login route, and writes records directly into the backend's tables. Tests hold
 * one as a field and call signIn before any API call. Afterwards they call stop, which clears both
 * session stores and shuts the backend down.
 */
package kz.torvelia.core.main_utils.main

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.auth.api.OptioAccessContext
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

/** The stand-in started in-process, the program pointed at it, and sign-in as one of its users. */
class StandIn {
    /**
     * Port 0 lets the system choose a free port; baseUrl carries the port that was chosen.
     */
    val stub: RunningStub = startBackendStub(port = 0)

    /**
     * These properties are set as soon as the object is built, so they are in place before a test
     * body makes its first API call.
     */
    init {
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        System.setProperty("user.home", java.io.File("target/test-home").absolutePath)
    }

    fun signIn(phone: String, password: String): UserProfile = runBlocking {
        val login = getHttpClient().post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("phone", phone); put("password", password); put("platform", "desktop") })
        }.body<LoginResponseDto>()
        // Both session stores are filled from the same login reply; the access context also
        // carries the balance, module and balance visibility, and stop clears both stores.
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        OptioSessionStore.set(OptioAccessContext(login.token, login.organizationId, login.balanceTenge, login.module, login.balanceVisible))
        // The profile handed to screens is built from the same reply, with the user's role as
        // subRole and kind as accessRole.
        UserProfile(username = login.user.fullName, subRole = login.user.role, accessRole = login.user.kind, organizationId = login.organizationId, permissions = login.user.permissions)
    }

    /** Puts a record into an organization's table the way the owning route file stores it. */
    fun store(organizationId: String, table: String, record: JsonObject) {
        // The write happens under the backend's lock. The id's JSON text includes its quotes,
        // which trim removes, so "p-1" is stored under the key p-1.
        stub.backend.locked { stub.backend.store(organizationId).table<Any>(table)[record["id"].toString().trim('"')] = record }
    }

    /** An order of the distributor to its customer, days ago, and a payment of that customer. */
    fun orderAndPayment(orderTenge: Long, daysAgo: Long, paidTenge: Long) {
        // The ids c-1 and pay-1 are fixed, so a second call replaces this customer and payment
        // instead of adding new ones.
        store("org-dist", "counterparties", buildJsonObject { put("id", "c-1"); put("name", "Магазин Достык"); put("paymentTermDays", 7) })
        // The order id includes daysAgo, so calls with different daysAgo values add separate
        // orders.
        store("org-dist", "movementDocuments", buildJsonObject {
            put("id", "o-$daysAgo"); put("type", "SALE"); put("status", "ACCEPTED"); put("counterpartyId", "c-1"); put("counterpartyName", "Магазин Достык")
            put("documentDate", LocalDate.now().minusDays(daysAgo).toString()); put("amountTenge", orderTenge)
            putJsonArray("items") { add(buildJsonObject { put("productId", "p-1"); put("productName", "Молоко"); put("quantity", 10); put("amountTenge", orderTenge) }) }
        })
        // This is a posted payment from the same customer; tests subtract it from the order total
        // to get the debt.
        store("org-dist", "clientPayments", buildJsonObject { put("id", "pay-1"); put("counterpartyId", "c-1"); put("amountTenge", paidTenge); put("status", "POSTED") })
    }

    fun stop() {
        OptioCoreSessionStore.clear()
        OptioSessionStore.clear()
        stub.stop()
    }
}
