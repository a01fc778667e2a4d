/*
 * Turns a connect-request HTTP status into a failure reason, or null when the status means
 * success.
 */
package kz.torvelia.core.realtime

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.websocket.Frame
import io.ktor.websocket.readReason
import io.ktor.websocket.readText
import io.ktor.websocket.send
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.defaultOperationsBackendUrl
import kotlin.random.Random

internal fun realtimeConnectFailureReason(status: Int): String? {
    // Any status in 200..299 gives null; 503 gives "http_503".
    return "http_$status".takeUnless { status in 200..299 }
}

/*
 * Keeps one realtime socket open while a session token exists and hands each new event to the
 * onEvent callback. start launches connectLoop in the given scope. Each pass of the loop posts the
 * token to the connect endpoint, opens the returned websocket and reads frames until the socket
 * ends or fails, then waits with backoff and starts again. Incoming text is split into
 * newline-delimited messages and checked in a fixed order: protocol error, connect reply, ping,
 * then event. The state flow and the seen-event window are shared by the loop and by stop.
 */
/**
 * The scope owns the connection job, so cancelling that scope also ends the loop. platform is sent
 * in the connect request body.
 */
class RealtimeConnectionManager(
    private val scope: CoroutineScope,
    private val baseUrl: String = defaultOperationsBackendUrl(),
    private val client: HttpClient = getHttpClient(),
    private val platform: String = "unknown",
    private val onEvent: suspend (RealtimeEvent) -> Unit = {},
) {
    private val json = Json { ignoreUnknownKeys = true }
    // The deque keeps arrival order for eviction, and the set gives fast lookups. Both must always
    // hold the same ids, so rememberEvent and stop change them together.
    private val seenEventIds = ArrayDeque<String>()
    private val seenEventIdSet = mutableSetOf<String>()
    private var connectionJob: Job? = null
    private val _state = MutableStateFlow(RealtimeConnectionState.STOPPED)
    val state: StateFlow<RealtimeConnectionState> = _state

    fun start() {
        // A second start while the loop is running does nothing, so there is never more than one
        // loop per manager.
        if (connectionJob?.isActive == true) return
        safeLog("REALTIME_START")
        connectionJob = scope.launch {
            connectLoop()
        }
    }

    // Clearing the seen ids means an event delivered before stop is delivered again if the server
    // replays it after the next start.
    fun stop() {
        connectionJob?.cancel()
        connectionJob = null
        _state.value = RealtimeConnectionState.STOPPED
        seenEventIds.clear()
        seenEventIdSet.clear()
    }

    private suspend fun connectLoop() {
        var attempt = 0
        // Each pass reads the token again, so a login or logout takes effect on the next pass
        // without a restart.
        while (scope.isActive) {
            val token = OptioCoreSessionStore.token.value.orEmpty()
            // With no token the manager reports DISABLED and checks again every second instead of
            // using the backoff.
            if (token.isBlank()) {
                _state.value = RealtimeConnectionState.DISABLED
                delay(1000L)
                continue
            }
            _state.value = RealtimeConnectionState.CONNECTING
            // Every failure lands in onFailure, including a bad HTTP status, a bad URL, a protocol
            // error and a closed socket. Each one counts as a failed attempt and schedules a
            // reconnect; a socket that was connected starts the backoff again, and a cancellation
            // by stop() ends the loop.
            runCatching {
                safeLog("REALTIME_CONNECT_REQUEST")
                val connect = requestConnectToken(token)
                safeLog("REALTIME_CONNECT_SUCCESS")
                openSocket(connect)
            }.onSuccess {
                attempt = 0
            }.onFailure { error ->
                currentCoroutineContext().ensureActive()
                if (_state.value == RealtimeConnectionState.CONNECTED) attempt = 0
                attempt += 1
                _state.value = RealtimeConnectionState.DISCONNECTED
                safeLog("REALTIME_DISCONNECTED reason=${error.safeRealtimeReason()}")
                // attempt has already been raised, so the first failure waits about 1 s and not
                // 500 ms.
                val delayMs = reconnectDelayMillis(attempt)
                safeLog("REALTIME_RECONNECT_SCHEDULED delay_ms=$delayMs")
                delay(delayMs)
            }
        }
    }

    private suspend fun requestConnectToken(token: String): RealtimeConnectResponse {
        val response = client.post("$baseUrl/api/realtime/connect") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(RealtimeConnectRequest(platform = platform))
        }
        // On a non-2xx status the exception carries a reason built from the status code, or an
        // empty string when that yields null.
        if (!response.status.isSuccess()) {
            throw RealtimeUnavailableException(
                realtimeConnectFailureReason(response.status.value).orEmpty(),
            )
        }
        return response.body()
    }

    // require throws IllegalArgumentException when the scheme is not ws or wss. connectLoop
    // catches it and handles it like any other failed attempt.
    private suspend fun openSocket(connect: RealtimeConnectResponse) {
        require(
            connect.websocketUrl.startsWith("wss://") ||
                connect.websocketUrl.startsWith("ws://"),
        ) { "Invalid realtime websocket URL" }
        client.webSocket(connect.websocketUrl) {
            safeLog("REALTIME_WS_UPGRADED")
            // The connect command with id 1 must be the first message, because the server's reply
            // to it is what switches the state to CONNECTED.
            send(centrifugoCommand("""{"id":1,"connect":{"token":"${connect.connectionToken}"}}"""))
            safeLog("REALTIME_CONNECT_COMMAND_SENT")
            // This starts as true so that pings which arrive before the connect reply still get a
            // pong. The connect reply then sets the real value.
            var pongRequired = true
            var protocolConnected = false
            suspend fun handleProtocolPayload(payload: String) {
                // A single frame may hold several messages, one per line, and each is handled on
                // its own.
                splitCentrifugoTextMessages(payload).forEach { message ->
                    parseProtocolError(message)?.let { error ->
                        safeLog(
                            "REALTIME_PROTOCOL_ERROR code=${error.code} message=${
                                error.message.safeRealtimeToken()
                            }",
                        )
                        // Throwing here leaves the webSocket block, which closes the socket and
                        // sends the loop into backoff.
                        throw RealtimeSocketClosedException("protocol_error_${error.code}")
                    }
                    parseConnectHeartbeat(message)?.let { heartbeat ->
                        pongRequired = heartbeat.pongRequired
                        // Only the first connect reply changes the state and writes the connect
                        // logs. Later ones only update pongRequired.
                        if (!protocolConnected) {
                            val subscriptionCount = parseConnectSubscriptionCount(message)
                            protocolConnected = true
                            _state.value = RealtimeConnectionState.CONNECTED
                            safeLog(
                                "REALTIME_PROTOCOL_CONNECTED ping_sec=${heartbeat.pingIntervalSeconds} pong_required=${heartbeat.pongRequired}",
                            )
                            if (subscriptionCount != null) {
                                safeLog("REALTIME_SERVER_SUBSCRIPTIONS count=$subscriptionCount")
                            }
                            safeLog("REALTIME_WS_CONNECTED")
                        }
                        // This skip stops a connect reply from also being tested as a ping or
                        // parsed as an event.
                        return@forEach
                    }
                    // A ping is the bare empty object, so it is only tested after error and
                    // connect parsing have both returned null for it.
                    if (isCentrifugoPing(message)) {
                        safeLog("REALTIME_PING_RECEIVED")
                        if (pongRequired) {
                            send(centrifugoCommand(CENTRIFUGO_PONG))
                            safeLog("REALTIME_PONG_SENT")
                        }
                        return@forEach
                    }
                    parseRealtimeEvent(message)?.let { event ->
                        if (rememberEvent(event.eventId)) {
                            safeLog("REALTIME_EVENT_RECEIVED type=${event.type.safeRealtimeLabel()}")
                            onEvent(event)
                        }
                    }
                }
            }

            // Text and binary frames are both read as UTF-8 text and sent through the same
            // handler.
            for (frame in incoming) {
                when (frame) {
                    is Frame.Text -> {
                        val text = frame.readText()
                        safeLog("REALTIME_FRAME type=Text bytes=${text.encodeToByteArray().size}")
                        handleProtocolPayload(text)
                    }

                    is Frame.Binary -> {
                        val text = frame.data.decodeToString()
                        safeLog("REALTIME_FRAME type=Binary bytes=${frame.data.size}")
                        handleProtocolPayload(text)
                    }

                    is Frame.Close -> {
                        val reason = frame.readReason()
                        safeLog(
                            "REALTIME_CLOSE code=${reason?.code?.toString().safeRealtimeToken()} reason=${
                                reason?.message.safeRealtimeToken()
                            }",
                        )
                        // A close frame is turned into an exception so that a server-initiated
                        // close also reaches the reconnect path.
                        throw RealtimeSocketClosedException(
                            "close_${reason?.code ?: "unknown"}",
                        )
                    }

                    is Frame.Ping -> {
                        safeLog("REALTIME_FRAME type=Ping bytes=${frame.data.size}")
                    }

                    is Frame.Pong -> {
                        safeLog("REALTIME_FRAME type=Pong bytes=${frame.data.size}")
                    }

                    else -> {
                        safeLog("REALTIME_FRAME type=Unsupported")
                    }
                }
            }
        }
        // When the incoming channel ends without a close frame, this still throws, so every socket
        // ending is treated as a failure and reconnects.
        throw RealtimeSocketClosedException("incoming_closed")
    }

    // A parse error or a field of the wrong JSON kind (for example a string where an object is
    // expected) is caught and gives null, not an exception.
    internal fun parseRealtimeEvent(text: String): RealtimeEvent? =
        runCatching {
            val root = json.parseToJsonElement(text).jsonObject
            // The payload is looked up in three shapes in turn: top-level data, then
            // push.pub.data, then publication.data. The first one found is used.
            val data =
                root.findObject("data")
                    ?: root.findObject("push")?.findObject("pub")?.findObject("data")
                    ?: root.findObject("publication")?.findObject("data")
                    ?: return null
            val eventId = data.stringValue("eventId").orEmpty()
            val type = data.stringValue("type").orEmpty()
            // An event needs both an eventId and a type. Without them, deduplication and routing
            // are not possible, so the message is ignored.
            if (eventId.isBlank() || type.isBlank()) return null
            RealtimeEvent(
                eventId = eventId,
                type = type,
                branchId = data.stringValue("branchId").orEmpty(),
                occurredAt = data.stringValue("occurredAt")?.toLongOrNull() ?: 0L,
            )
        }.getOrNull()

    internal fun parseConnectHeartbeat(text: String): RealtimeHeartbeatSettings? =
        runCatching {
            val root = json.parseToJsonElement(text).jsonObject
            val connect = root.findObject("connect") ?: return null
            // A missing ping gives 0, and a missing pong gives false, which stops pong replies.
            RealtimeHeartbeatSettings(
                pingIntervalSeconds = connect["ping"]?.jsonPrimitive?.longOrNull ?: 0L,
                pongRequired = connect["pong"]?.jsonPrimitive?.booleanOrNull ?: false,
            )
        }.getOrNull()

    internal fun parseConnectSubscriptionCount(text: String): Int? =
        runCatching {
            val root = json.parseToJsonElement(text).jsonObject
            val connect = root.findObject("connect") ?: return null
            // The key subs is checked before subscriptions. An object counts its keys, an array
            // counts its items, and any other kind gives null.
            val subscriptions = connect["subs"] ?: connect["subscriptions"] ?: return null
            when (subscriptions) {
                is JsonObject -> subscriptions.size
                is JsonArray -> subscriptions.size
                else -> null
            }
        }.getOrNull()

    internal fun parseProtocolError(text: String): RealtimeProtocolError? =
        runCatching {
            val root = json.parseToJsonElement(text).jsonObject
            val error = root.findObject("error") ?: return null
            // A missing or non-integer code becomes 0, so the thrown reason reads
            // protocol_error_0.
            RealtimeProtocolError(
                code = error["code"]?.jsonPrimitive?.intOrNull ?: 0,
                message = error.stringValue("message").orEmpty(),
            )
        }.getOrNull()

    internal fun isCentrifugoPing(text: String): Boolean = text.trim() == CENTRIFUGO_PING

    // Each outgoing command ends with exactly one newline, matching the newline-delimited framing
    // that splitCentrifugoTextMessages reads.
    internal fun centrifugoCommand(payload: String): String = payload.trimEnd() + "\n"

    internal fun splitCentrifugoTextMessages(text: String): List<String> =
        text.lineSequence()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toList()

    // Returns true only the first time an id is seen. The window holds the last 256 ids, oldest
    // first. When the 257th id arrives, the oldest is evicted and would be accepted again later.
    private fun rememberEvent(eventId: String): Boolean {
        if (eventId in seenEventIdSet) return false
        seenEventIdSet += eventId
        seenEventIds.addLast(eventId)
        while (seenEventIds.size > MAX_SEEN_EVENT_IDS) {
            seenEventIdSet -= seenEventIds.removeFirst()
        }
        return true
    }

    // Exponential backoff capped at 30 s, plus up to 500 ms of jitter.
    private fun reconnectDelayMillis(attempt: Int): Long {
        // For attempt 1 this is 500 × 2 = 1000 ms, and for attempt 5 it is 16000 ms. From attempt
        // 6 on, 500 × 64 = 32000 is capped to 30000. The coerce keeps the shift from growing with
        // later attempts.
        val baseDelay =
            minOf(
                30000L,
                500L * (1 shl attempt.coerceAtMost(6)),
            )
        val jitter = Random.nextLong(0L, 500L)
        return baseDelay + jitter
    }

    private fun safeLog(message: String) {
        // Messages go to standard output, cut to 160 characters.
        println(message.take(160))
    }

    private fun Throwable?.safeRealtimeReason(): String {
        val throwable = this ?: return "unknown"
        // Only the exception's class name is logged, never its message text.
        return throwable::class.simpleName.orEmpty().safeRealtimeLabel().ifBlank { "unknown" }
    }

    private fun String?.safeRealtimeToken(): String = this?.safeRealtimeLabel() ?: "unknown"

    // Only letters, digits, underscore, dot and hyphen are kept, up to 80 characters. For example,
    // "order created!" becomes "ordercreated", and a string with none of these characters becomes
    // "unknown".
    private fun String.safeRealtimeLabel(): String =
        filter { it.isLetterOrDigit() || it == '_' || it == '.' || it == '-' }
            .take(80)
            .ifBlank { "unknown" }

    // This throws when the key holds a non-object value. The parse functions rely on their
    // runCatching to turn that into null.
    private fun JsonObject.findObject(name: String): JsonObject? = this[name]?.jsonObject

    private fun JsonObject.stringValue(name: String): String? = this[name]?.jsonPrimitive?.contentOrNull

    private companion object {
        private const val MAX_SEEN_EVENT_IDS = 256
        /**
         * Ping and pong are the same empty object. The client tells them apart only by the
         * direction of travel.
         */
        private const val CENTRIFUGO_PING = "{}"
        private const val CENTRIFUGO_PONG = "{}"
    }
}
