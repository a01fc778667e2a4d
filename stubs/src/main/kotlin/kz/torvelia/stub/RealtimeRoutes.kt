// Stand-in for the program's backend (the real server can't be had): realtime connect and its websocket.
/*
 * POST /api/realtime/connect (bearer) → {websocketUrl, connectionToken, expiresAt, subscriptions}.
 * WebSocket /api/realtime/ws speaks the newline-delimited JSON the client reads: the first client
 * frame {"id":1,"connect":{"token":…}} is answered {"id":1,"connect":{"ping":…,"pong":true,"subs":{…}}},
 * an unknown token with {"id":1,"error":{…}} and a close; then the server sends "{}" pings and, for
 * every stub.publishChange of the organization, {"push":{"channel":…,"pub":{"data":{eventId,type,branchId,occurredAt}}}}.
 */
package kz.torvelia.stub

import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.ktor.websocket.send
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private const val PING_SECONDS = 25L
private const val CONNECT_TOKEN_LIFETIME_MS = 10 * 60 * 1000L

@Serializable
class RealtimeSubscriptionAnswer(val channel: String, val canPublish: Boolean = false)

@Serializable
class RealtimeConnectAnswer(
    val websocketUrl: String,
    val connectionToken: String,
    val expiresAt: Long,
    val subscriptions: List<RealtimeSubscriptionAnswer>,
)

fun Route.realtimeRoutes(stub: StubBackend) {
    post("/api/realtime/connect") {
        val session = call.session(stub)
        val connectionToken = stub.newToken()
        stub.realtime.connectTokens[connectionToken] = session.token
        call.respond(
            RealtimeConnectAnswer(
                websocketUrl = "ws://127.0.0.1:${stub.port}/api/realtime/ws",
                connectionToken = connectionToken,
                expiresAt = stub.now() + CONNECT_TOKEN_LIFETIME_MS,
                subscriptions = listOf(RealtimeSubscriptionAnswer(orgChannel(session.organizationId))),
            ),
        )
    }

    webSocket("/api/realtime/ws") {
        val first = incoming.receive() as? Frame.Text
        val token = first?.readText()?.lineSequence()?.firstOrNull { it.isNotBlank() }?.let { line ->
            runCatching {
                stubJson.parseToJsonElement(line).jsonObject["connect"]?.jsonObject?.get("token")?.jsonPrimitive?.contentOrNull
            }.getOrNull()
        }
        val sessionToken = token?.let { stub.realtime.connectTokens.remove(it) }
        val session = sessionToken?.let { stub.sessions[it] }
        if (session == null) {
            send("{\"id\":1,\"error\":{\"code\":109,\"message\":\"token expired\"}}\n")
            close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "token expired"))
            return@webSocket
        }
        val channel = orgChannel(session.organizationId)
        send("{\"id\":1,\"connect\":{\"ping\":$PING_SECONDS,\"pong\":true,\"subs\":{\"$channel\":{}}}}\n")
        val connection = RealtimeHub.Connection(session.token, session.organizationId, this)
        stub.realtime.add(connection)
        val pinger = launch {
            while (isActive) {
                delay(PING_SECONDS * 1000)
                outgoing.trySend(Frame.Text("{}\n"))
            }
        }
        try {
            // Pongs ("{}") and anything else the client sends are read and dropped.
            for (frame in incoming) {
                if (stub.sessions[session.token] == null) break
            }
        } finally {
            pinger.cancel()
            stub.realtime.remove(connection)
        }
    }
}
