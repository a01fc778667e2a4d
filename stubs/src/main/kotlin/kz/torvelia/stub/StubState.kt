// Stand-in for the program's backend (the real server can't be had): its in-memory state.
/*
 * Everything the stand-in knows lives in one StubBackend: the organizations, branches and users read
 * from stub-data.json, and what requests write afterwards (sessions, billing balances and charges,
 * sign-in history, notifications, appearance, audit entries, per-organization records of the route
 * files). Nothing else is preloaded; every answer is computed from this state.
 */
package kz.torvelia.stub

import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** The start data file: organizations, branches and users, nothing else. */
@Serializable
class StubData(
    val organizations: List<StubOrganization> = emptyList(),
    val branches: List<StubBranch> = emptyList(),
    val users: List<StubUser> = emptyList(),
)

/** module: DISTRIBUTION | RETAIL_OUTLET | MANUFACTURER; businessType: IP | TOO; status: ACTIVE | BLOCKED. */
@Serializable
class StubOrganization(
    val id: String,
    var name: String,
    val module: String,
    val businessType: String = "TOO",
    var binOrIin: String = "",
    var phone: String = "",
    var status: String = "ACTIVE",
    var statusReason: String = "",
    var createdAt: Long = 0,
    var accessVersion: Long = 1,
)

/** A branch and its billing account: balanceTenge pays the daily access rate of each signed-in user. */
@Serializable
class StubBranch(
    val id: String,
    val organizationId: String,
    var name: String,
    var city: String = "",
    var address: String = "",
    var timeZoneId: String = "Asia/Almaty",
    var balanceTenge: Long = 0,
    // Set only by the admin console (organization daily rate); the data file can't lower it.
    @Transient var dailyRateTenge: Long? = null,
    var loginPolicyEnabled: Boolean = false,
    var loginWindowStartMinute: Int? = null,
    var loginWindowEndMinute: Int? = null,
    var loginAllowedDays: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7),
    var defaultWarehouseId: String = "",
    var defaultWarehouseName: String = "",
    var isActive: Boolean = true,
    var createdAt: Long = 0,
    var updatedAt: Long = 0,
)

/** The kinds that may do everything in their organization: owners, directors (MANAGER) and admins. */
internal val managingKinds = setOf("OWNER", "MANAGER", "ADMIN")

/** kind: OWNER | MANAGER (directors) | ADMIN | OPERATOR | CASHIER | WAREHOUSE | ACCOUNTANT | SALES_REP | FORWARDER … */
@Serializable
class StubUser(
    val id: String,
    val organizationId: String,
    var phone: String,
    var password: String,
    var fullName: String,
    var role: String,
    var kind: String,
    var permissions: List<String> = emptyList(),
    var branchIds: List<String> = emptyList(),
    var position: String = "",
    var isActive: Boolean = true,
    var createdAt: Long = 0,
    var lastLoginAt: Long? = null,
    var lastBranchId: String = "",
    var email: String = "",
    var warehouseIds: List<String> = emptyList(),
    var outletIds: List<String> = emptyList(),
    var employeeProfileStatus: String = "ACTIVE",
    var userAccountStatus: String = "ACTIVE",
    var scopedRoles: List<StubScopedRole> = emptyList(),
    /** Epoch millis until which a platform admin blocked sign-in (0: not blocked). */
    var blockedUntil: Long = 0,
)

/** An extra role of a user inside one branch or warehouse (the access editor's scoped roles). */
@Serializable
class StubScopedRole(val roleKey: String, val branchId: String = "", val warehouseId: String = "", val isActive: Boolean = true)

class StubSession(
    val token: String,
    val userId: String,
    val organizationId: String,
    var activeBranchId: String,
    val platform: String,
    val deviceLabel: String,
    val createdAt: Long,
    val expiresAt: Long,
    val readOnly: Boolean = false,
)

class StubLedgerEntry(
    val id: String,
    val organizationId: String,
    val branchId: String,
    val userId: String,
    val operationType: String, // TOP_UP | DAILY_CHARGE
    val amountTenge: Long,     // signed: top-ups positive, charges negative
    val chargeDate: String,
    val comment: String,
    val invoiceNumber: String,
    val createdAt: Long,
)

class StubLoginEntry(
    val id: String,
    val userId: String,
    val organizationId: String,
    val branchId: String,
    val module: String,
    val platform: String,
    val success: Boolean,
    val reason: String,
    val chargedTenge: Long,
    val createdAt: Long,
)

class StubNotification(
    val id: Long,
    val userId: String,
    val category: String,
    val entityId: String,
    val title: String,
    val eventKind: String,
    val status: String,
    val createdAt: Long,
    var read: Boolean = false,
)

class StubAppearance(
    val brandThemeId: String,
    val appearanceMode: String,
    val revision: Long,
    val updatedAt: String,
)

class StubAuditEntry(
    val id: String,
    val action: String,
    val result: String,       // SUCCESS | FAILED | BLOCKED
    val path: String,
    val actorName: String,
    val organizationId: String,
    val branchId: String,
    val userId: String,
    val entityType: String,
    val entityId: String,
    val entityLabel: String,
    val before: Map<String, String>,
    val after: Map<String, String>,
    val requestId: String,
    val createdAt: Long,
)

/** status: QUEUED | RUNNING | SUCCEEDED | FAILED | BLOCKED | RETRYING; type: IMPORT | SYNC … */
class StubAdminJob(
    val id: String,
    val organizationId: String,
    val type: String,
    val title: String,
    var status: String,
    var reason: String,
    val scopeName: String,
    val actor: String,
    var updatedAt: Long,
    var checkpoint: String = "",
    var attempt: Int = 1,
    val maxAttempts: Int = 3,
    val idempotencyKey: String = "",
    var deadLetter: Boolean = false,
)

class StubRegistrationRequest(val id: String, val email: String, val subject: String, val message: String, val receivedAt: Long)

/**
 * Records of one organization that route files keep: table(name) is an insertion-ordered map of
 * id → record of the route file's own type. Change it inside stub.locked { }.
 */
class OrgStore(val organizationId: String) {
    private val tables = HashMap<String, LinkedHashMap<String, Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> table(name: String): LinkedHashMap<String, T> =
        tables.getOrPut(name) { LinkedHashMap() } as LinkedHashMap<String, T>
}

/** Adds a list to GET /api/bootstrap: since is null for a full answer, else epoch millis of the last one. */
typealias BootstrapSection = (session: StubSession, since: Long?) -> JsonElement

/** A record of a bootstrap list made or changed at or after since (every record when since is null). */
internal fun JsonObject.changedSince(since: Long?): Boolean = since == null || maxOf(num("createdAt"), num("updatedAt")) >= since

class StubBackend(data: StubData, val adminToken: String) {
    private val lock = Any()
    private val counter = AtomicLong(1000)
    val startedAt: Long = now()

    /** Port the server listens on (set once it is bound). */
    var port: Int = 0
        internal set

    val organizations = LinkedHashMap<String, StubOrganization>()
    val branches = LinkedHashMap<String, StubBranch>()
    val users = LinkedHashMap<String, StubUser>()
    val sessions = ConcurrentHashMap<String, StubSession>()
    val ledger = mutableListOf<StubLedgerEntry>()
    /** "branchId|userId|yyyy-MM-dd" → charged amount: one daily charge per user and branch. */
    val dailyCharges = HashMap<String, Long>()
    val loginHistory = mutableListOf<StubLoginEntry>()
    /** phone digits → times of failed sign-in attempts inside the window. */
    val failedLogins = HashMap<String, MutableList<Long>>()
    val notifications = mutableListOf<StubNotification>()
    /** userId → category → enabled. */
    val notificationSettings = HashMap<String, MutableMap<String, Boolean>>()
    val appearances = HashMap<String, StubAppearance>()
    val auditLog = mutableListOf<StubAuditEntry>()
    /** Branches that have a billing account (all of the data file's; others get one by backfill or top-up). */
    val billingAccounts = HashSet<String>()
    /** Background jobs shown in the admin job center; route files that run imports or syncs add theirs here. */
    val adminJobs = mutableListOf<StubAdminJob>()
    /** Company registration messages (the program's sendEmailViaGoogleScript, pointed here). */
    val registrationRequests = mutableListOf<StubRegistrationRequest>()
    /** Platform-wide default daily access rate; a branch's own dailyRateTenge overrides it. */
    var defaultDailyRateTenge: Long = 150
    val bootstrapSections = LinkedHashMap<String, BootstrapSection>()
    private val stores = HashMap<String, OrgStore>()
    internal val realtime = RealtimeHub()
    internal var requestCount = AtomicLong(0)
    internal var errorCount = AtomicLong(0)
    /** Durations in ms of the latest 500 requests, for the latency of GET /api/metrics. */
    private val latencies = ArrayDeque<Long>()

    fun recordLatency(ms: Long) = synchronized(latencies) {
        latencies.addLast(ms)
        if (latencies.size > 500) latencies.removeFirst()
    }

    /** The given percentile (0..100) of the recorded request durations, 0 before any request. */
    fun latencyPercentile(percent: Int): Long = synchronized(latencies) {
        val sorted = latencies.sorted()
        if (sorted.isEmpty()) 0 else sorted[((sorted.size - 1) * percent / 100)]
    }

    init {
        val start = startedAt
        data.organizations.forEach { if (it.createdAt == 0L) it.createdAt = start; organizations[it.id] = it }
        data.branches.forEach {
            if (it.createdAt == 0L) it.createdAt = start
            it.updatedAt = start
            branches[it.id] = it
            billingAccounts += it.id
        }
        data.users.forEach { if (it.createdAt == 0L) it.createdAt = start; users[it.id] = it }
    }

    /** Runs a read-modify-write of the state under the one lock (don't suspend inside). */
    fun <R> locked(block: () -> R): R = synchronized(lock, block)

    fun store(organizationId: String): OrgStore = locked { stores.getOrPut(organizationId) { OrgStore(organizationId) } }

    fun now(): Long = System.currentTimeMillis()

    /** "prefix-<number>", unique for this run. */
    fun newId(prefix: String): String = "$prefix-${counter.incrementAndGet()}"

    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    /** Date of an epoch moment in a branch's time zone (billing day). */
    fun localDate(timeZoneId: String, at: Long = now()): LocalDate =
        Instant.ofEpochMilli(at).atZone(runCatching { ZoneId.of(timeZoneId) }.getOrDefault(ZoneId.of("Asia/Almaty"))).toLocalDate()

    fun bootstrapSection(key: String, section: BootstrapSection) {
        bootstrapSections[key] = section
    }

    fun dailyRate(branch: StubBranch): Long = branch.dailyRateTenge ?: defaultDailyRateTenge

    fun branchesOf(organizationId: String): List<StubBranch> = branches.values.filter { it.organizationId == organizationId }

    fun usersOf(organizationId: String): List<StubUser> = users.values.filter { it.organizationId == organizationId }

    /**
     * Tells every realtime socket of the organization that data of this type changed (branchId may
     * be blank for organization-wide data). Route files call it after each write.
     */
    fun publishChange(organizationId: String, type: String, branchId: String = "") {
        val eventId = newId("evt")
        val frame = buildJsonObject {
            putJsonObject("push") {
                put("channel", orgChannel(organizationId))
                putJsonObject("pub") {
                    putJsonObject("data") {
                        put("eventId", eventId)
                        put("type", type)
                        put("branchId", branchId)
                        put("occurredAt", now())
                    }
                }
            }
        }.toString() + "\n"
        realtime.send(organizationId, frame)
    }

    /**
     * Adds a notification (category ORDERS | VISITS, eventKind CREATED | UPDATED) for every active
     * user of the organization who has not switched the category off, then publishes the change.
     */
    fun notify(organizationId: String, category: String, entityId: String, title: String, eventKind: String, status: String) {
        locked {
            usersOf(organizationId).filter { it.isActive }.forEach { user ->
                if (notificationSettings[user.id]?.get(category) != false) {
                    notifications += StubNotification(
                        id = counter.incrementAndGet(), userId = user.id, category = category, entityId = entityId,
                        title = title, eventKind = eventKind, status = status, createdAt = now(),
                    )
                }
            }
        }
        publishChange(organizationId, "NOTIFICATION", "")
    }

    /**
     * The daily access charge of one user in one branch: at most once per user, branch and billing
     * day (the branch's time zone). A balance that can't pay the rate refuses; nothing else credits.
     */
    fun chargeDailyAccess(branch: StubBranch, userId: String, dryRun: Boolean = false, date: LocalDate = localDate(branch.timeZoneId)): ChargeOutcome = locked {
        val key = "${branch.id}|$userId|$date"
        val rate = dailyRate(branch)
        when {
            dailyCharges.containsKey(key) -> ChargeOutcome("ALREADY_CHARGED", 0, date.toString(), rate)
            branch.balanceTenge < rate -> ChargeOutcome("BRANCH_BILLING_BALANCE_INSUFFICIENT", 0, date.toString(), rate)
            dryRun -> ChargeOutcome("READY", rate, date.toString(), rate)
            else -> {
                branch.balanceTenge -= rate
                branch.updatedAt = now()
                dailyCharges[key] = rate
                ledger += StubLedgerEntry(
                    newId("led"), branch.organizationId, branch.id, userId, "DAILY_CHARGE", -rate,
                    date.toString(), "daily access", "", now(),
                )
                ChargeOutcome("CHARGED", rate, date.toString(), rate)
            }
        }
    }

    fun audit(
        action: String, result: String, path: String, actorName: String, organizationId: String = "",
        branchId: String = "", userId: String = "", entityType: String = "", entityId: String = "",
        entityLabel: String = "", before: Map<String, String> = emptyMap(), after: Map<String, String> = emptyMap(),
        requestId: String = "",
    ) = locked {
        auditLog += StubAuditEntry(
            newId("audit"), action, result, path, actorName, organizationId, branchId, userId, entityType,
            entityId, entityLabel, before, after, requestId, now(),
        )
    }
}

/** status: CHARGED | ALREADY_CHARGED | READY (dry run) | BRANCH_BILLING_BALANCE_INSUFFICIENT. */
class ChargeOutcome(val status: String, val amountTenge: Long, val chargeDate: String, val dailyRateTenge: Long) {
    val refused: Boolean get() = status == "BRANCH_BILLING_BALANCE_INSUFFICIENT"
}

internal fun orgChannel(organizationId: String) = "org:$organizationId"

/** Open realtime sockets, by organization. */
internal class RealtimeHub {
    class Connection(val sessionToken: String, val organizationId: String, val socket: WebSocketSession)

    private val connections = ConcurrentHashMap.newKeySet<Connection>()
    /** connection token (from /api/realtime/connect) → session token. */
    val connectTokens = ConcurrentHashMap<String, String>()

    fun connectionCount(): Int = connections.size
    fun add(connection: Connection) = connections.add(connection)
    fun remove(connection: Connection) = connections.remove(connection)

    fun send(organizationId: String, text: String) {
        connections.filter { it.organizationId == organizationId }.forEach { it.socket.outgoing.trySend(Frame.Text(text)) }
    }

    fun closeSession(sessionToken: String) {
        connections.filter { it.sessionToken == sessionToken }.forEach { it.socket.outgoing.close() }
    }
}
