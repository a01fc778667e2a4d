// Stand-in for the program's backend (the real server can't be had): server start and the helpers route files use.
/*
 * Start: `mvn -B -q -f stubs exec:java` (loopback, port 8080). Settings, as arguments or system
 * properties: --port=N / -Dstub.port, --admin-token=T / -Dstub.adminToken (platform admin token,
 * header X-Admin-Token; default "stub-admin-token"), --data=FILE / -Dstub.data (default: the
 * stub-data.json resource). Tests: startBackendStub(port = 0) returns the running server and its port.
 *
 * For route files (one file per area in this package):
 *  - write `fun Route.fooRoutes(stub: StubBackend)` and add `Route::fooRoutes` to stubAreas below;
 *  - call.session(stub): the caller's StubSession from `Authorization: Bearer`, else 401 SESSION_EXPIRED;
 *    call.requireAdmin(stub) for X-Admin-Token endpoints;
 *  - stubError(status, code, message): Nothing — answers {"code","message"} as parseBackendError reads it;
 *  - stub.store(organizationId).table<T>("name"): per-organization records (id → T); write inside stub.locked { };
 *  - stub.publishChange(organizationId, type, branchId) after each write (realtime refresh of that organization);
 *    stub.notify(...) for ORDERS/VISITS notifications;
 *  - stub.bootstrapSection("products") { session, since -> JsonElement } adds a list to GET /api/bootstrap
 *    ("profile.warehouses" puts it inside profile); with since != null return what changed at/after since;
 *  - stub.newId(prefix), stub.now(), stub.localDate(zone), stubJson.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** The areas the server answers; each route file adds its line here. */
val stubAreas: List<Route.(StubBackend) -> Unit> = listOf(
    Route::authRoutes,
    Route::workspaceRoutes,
    Route::realtimeRoutes,
    Route::adminRoutes,
    Route::adminConsoleRoutes,
    Route::adminSupportRoutes,
    Route::paymentRoutes,
    Route::employeeRoutes,
    Route::organizationRoutes,
    Route::analyticsRoutes,
    Route::dmsRoutes,
    Route::productRoutes,
    Route::profileRoutes,
    Route::systemStatusRoutes,
    Route::retailRoutes,
    Route::supplierRoutes,
    Route::partnerRoutes,
    Route::visitRoutes,
    Route::deliveryRoutes,
    Route::importCenterRoutes,
    Route::integrationRoutes,
    Route::manufacturingRoutes,
    Route::stockRoutes,
    Route::ordersRoutes,
    Route::reportRoutes,
    Route::procurementRoutes,
    Route::b2bRoutes,
)

val stubJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

@Serializable
class StubErrorBody(val code: String, val message: String)

class StubError(val status: HttpStatusCode, val code: String, override val message: String) : RuntimeException(message)

fun stubError(status: HttpStatusCode, code: String, message: String): Nothing = throw StubError(status, code, message)

/** The caller's session from the bearer token; an unknown or expired token answers 401 SESSION_EXPIRED. */
fun ApplicationCall.session(stub: StubBackend): StubSession {
    val token = request.header("Authorization")?.removePrefix("Bearer")?.trim().orEmpty()
    val session = stub.sessions[token]
    if (token.isBlank() || session == null || session.expiresAt < stub.now()) {
        if (session != null) stub.sessions.remove(token)
        stubError(HttpStatusCode.Unauthorized, "SESSION_EXPIRED", "session not found or expired")
    }
    return session
}

/** Platform admin endpoints: header X-Admin-Token must hold the token the stand-in was started with. */
fun ApplicationCall.requireAdmin(stub: StubBackend) {
    if (request.header("X-Admin-Token") != stub.adminToken) {
        stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Admin access is required")
    }
}

class RunningStub(val server: EmbeddedServer<*, *>, val backend: StubBackend) {
    val port: Int get() = backend.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    fun stop() = server.stop(100, 500)
}

fun loadStubData(file: String? = null): StubData {
    val text = if (file.isNullOrBlank()) {
        StubBackend::class.java.getResourceAsStream("/stub-data.json")!!.readBytes().decodeToString()
    } else {
        File(file).readText()
    }
    return stubJson.decodeFromString(StubData.serializer(), text)
}

/** Starts the stand-in on 127.0.0.1 (port 0 picks a free port) and returns it running. */
fun startBackendStub(port: Int = 0, adminToken: String = "stub-admin-token", dataFile: String? = null): RunningStub {
    val backend = StubBackend(loadStubData(dataFile), adminToken)
    val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(ContentNegotiation) { json(stubJson) }
        install(WebSockets)
        intercept(ApplicationCallPipeline.Plugins) {
            backend.requestCount.incrementAndGet()
            val started = System.nanoTime()
            try {
                proceed()
            } catch (error: StubError) {
                backend.errorCount.incrementAndGet()
                call.respond(error.status, StubErrorBody(error.code, error.message))
            } catch (error: BadRequestException) {
                backend.errorCount.incrementAndGet()
                call.respond(HttpStatusCode.BadRequest, StubErrorBody("BAD_REQUEST", error.message ?: "invalid request"))
            } catch (error: SerializationException) {
                backend.errorCount.incrementAndGet()
                call.respond(HttpStatusCode.BadRequest, StubErrorBody("BAD_REQUEST", error.message ?: "invalid request"))
            } finally {
                backend.recordLatency((System.nanoTime() - started) / 1_000_000)
            }
        }
        routing {
            stubAreas.forEach { area -> area(backend) }
        }
    }
    server.start(wait = false)
    backend.port = runBlocking { server.engine.resolvedConnectors().first().port }
    return RunningStub(server, backend)
}

fun main(args: Array<String>) {
    fun setting(name: String, property: String): String? =
        args.firstOrNull { it.startsWith("--$name=") }?.substringAfter("=") ?: System.getProperty(property)

    val stub = startBackendStub(
        port = setting("port", "stub.port")?.toInt() ?: 8080,
        adminToken = setting("admin-token", "stub.adminToken") ?: "stub-admin-token",
        dataFile = setting("data", "stub.data"),
    )
    println("backend stand-in: ${stub.baseUrl} (admin token: ${stub.backend.adminToken})")
    println("start the program with -Doptio.desktop.qa=true -Doptio.desktop.qa.endpoint=${stub.baseUrl}")
    Thread.currentThread().join()
}
