// Stand-in for the program's backend (the real server can't be had): the distributor–manufacturer network (DMS).
/*
 * GET /api/dms/dashboard[?month=yyyy-MM&focusPartnerId] (DmsDashboard of the caller's organization:
 * its partnerships, for a manufacturer also the distributors it may invite, the month's totals per
 * region and the plan insights), POST /api/dms/{invite|accept|revoke|coverage|scopes|offer|withdraw|
 * map|confirm|unmap|publish|partnerPlan|regionPlan} with a DmsCommand (answers DmsMutation: the
 * partnership id, and for invite the 36-character code the distributor accepts with), and GET
 * /api/dms/catalog?query (the caller's own products by name or SKU).
 *
 * A partnership lives in the manufacturer's store (table dmsPartnerships) and both sides read it:
 * PENDING after the invite, ACTIVE once the invited distributor accepts, REVOKED when either side
 * revokes. The distributor offers its products, the manufacturer maps its own products to them,
 * the distributor confirms; a publication of a month sums the distributor's sales of confirmed
 * products (the secondary scope) and its stock of them (the stock scope) from its own records
 * (see AnalyticsRoutes). Region plans are the manufacturer's table dmsRegionPlans (month|region).
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal class DmsOffer(val id: String, val productId: String, val name: String, val sku: String)

internal class DmsLink(
    val id: String, val manufacturerProductId: String, val manufacturerName: String, val manufacturerSku: String,
    val distributorProductId: String, val distributorName: String, val distributorSku: String, var approved: Boolean = false,
)

internal class DmsPublished(val publishedAt: String, val coveredThrough: String, val revenueTenge: Long?, val stockAsOf: String?, val products: List<JsonObject>)

internal class DmsPartnership(
    val id: String, val manufacturerId: String, val distributorId: String, val code: String,
    var status: String, var region: String, var territory: String,
) {
    var scopes: List<String> = emptyList()
    val offers = mutableListOf<DmsOffer>()
    val links = mutableListOf<DmsLink>()
    /** month → partner plan in tenge. */
    val plans = HashMap<String, Long>()
    /** month → the distributor's publication. */
    val publications = HashMap<String, DmsPublished>()
}

private fun StubBackend.partnerships(): List<DmsPartnership> = locked {
    organizations.values.filter { it.module == "MANUFACTURER" }.flatMap { store(it.id).table<DmsPartnership>("dmsPartnerships").values }
}

private fun StubBackend.regionPlans(manufacturerId: String) = store(manufacturerId).table<Long>("dmsRegionPlans")

private fun monthOf(text: String?, today: LocalDate): YearMonth =
    if (text.isNullOrBlank()) YearMonth.from(today)
    else runCatching { YearMonth.parse(text.take(7)) }.getOrNull() ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Период должен быть в виде ГГГГ-ММ")

private fun through(month: YearMonth, today: LocalDate): LocalDate = minOf(today, month.atEndOfMonth())

private fun consolidation(partners: List<DmsPartnership>, month: String, target: Long?, primary: Long?) = buildJsonObject {
    val active = partners.filter { it.status == "ACTIVE" }
    val published = active.mapNotNull { it.publications[month] }
    val secondary = published.mapNotNull { it.revenueTenge }.takeIf { it.isNotEmpty() }?.sum()
    put("activePartners", active.size)
    put("reportingPartners", published.size)
    put("comparableRevenuePartners", published.count { it.revenueTenge != null })
    primary?.let { put("primaryTenge", it) }
    secondary?.let { put("secondaryTenge", it) }
    target?.let { put("targetTenge", it) }
    if (target != null && target > 0 && secondary != null) put("attainmentPercent", secondary * 100.0 / target)
}

private fun dashboard(stub: StubBackend, session: StubSession, month: YearMonth): JsonObject {
    val organization = stub.organizations.getValue(session.organizationId)
    val manufacturer = organization.module == "MANUFACTURER"
    val key = month.toString()
    val throughDate = through(month, stub.today(session)).toString()
    val own = stub.partnerships().filter { it.manufacturerId == organization.id || it.distributorId == organization.id }
    val regionPlans = if (manufacturer) stub.locked { stub.regionPlans(organization.id).filterKeys { it.startsWith("$key|") }.mapKeys { it.key.substringAfter('|') } } else emptyMap()
    // Primary sales: the manufacturer's own sales of the month to its active distributors (matched by BIN).
    val primary = if (!manufacturer) null else {
        val partnerBins = own.filter { it.status == "ACTIVE" }.mapNotNull { stub.organizations[it.distributorId]?.binOrIin }.toSet()
        val facts = OrgFacts(stub, organization.id)
        facts.sales.filter { it.date.startsWith(key) && facts.counterparties[it.customerId]?.str("binOrIin") in partnerBins }.sumOf { it.amount }
    }
    val attainment = { p: DmsPartnership -> p.plans[key]?.takeIf { it > 0 }?.let { target -> p.publications[key]?.revenueTenge?.let { it * 100.0 / target } } }
    val ranks = own.filter { it.status == "ACTIVE" }.sortedByDescending { it.publications[key]?.revenueTenge ?: -1 }.mapIndexed { i, p -> p.id to i + 1 }.toMap()
    return buildJsonObject {
        put("module", organization.module); put("month", key); put("through", throughDate)
        putJsonArray("partners") {
            own.forEach { p ->
                addJsonObject {
                    put("id", p.id)
                    put("name", stub.organizations[if (manufacturer) p.distributorId else p.manufacturerId]?.name.orEmpty())
                    put("status", p.status); put("region", p.region); put("territory", p.territory)
                    putJsonArray("scopes") { p.scopes.forEach { add(JsonPrimitive(it)) } }
                    p.publications[key]?.let { pub ->
                        putJsonObject("publication") {
                            pub.revenueTenge?.let { put("revenueTenge", it) }
                            pub.stockAsOf?.let { put("stockAsOf", it) }
                            put("publishedAt", pub.publishedAt); put("coveredThrough", pub.coveredThrough); put("products", JsonArray(pub.products))
                        }
                    }
                    p.plans[key]?.let { put("targetTenge", it) }
                    putJsonArray("offers") { p.offers.forEach { addJsonObject { put("id", it.id); put("name", "${it.name} · ${it.sku}") } } }
                    putJsonArray("mappings") {
                        p.links.forEach { l ->
                            addJsonObject {
                                put("id", l.id); put("manufacturerName", l.manufacturerName); put("manufacturerSku", l.manufacturerSku)
                                put("distributorName", l.distributorName); put("distributorSku", l.distributorSku); put("approved", l.approved)
                            }
                        }
                    }
                    attainment(p)?.let { put("attainmentPercent", it) }
                    ranks[p.id]?.let { put("rank", it) }
                }
            }
        }
        putJsonArray("buyers") {
            if (manufacturer) {
                val taken = own.filter { it.status in setOf("ACTIVE", "PENDING") }.map { it.distributorId }.toSet()
                stub.organizations.values.filter { it.module == "DISTRIBUTION" && it.id !in taken && it.status == "ACTIVE" }
                    .forEach { addJsonObject { put("id", it.id); put("name", "${it.name} · БИН ${it.binOrIin}") } }
            }
        }
        putJsonArray("regionPlans") { regionPlans.forEach { (region, target) -> addJsonObject { put("region", region); put("targetTenge", target) } } }
        put("summary", consolidation(own, key, if (manufacturer) regionPlans.values.takeIf { it.isNotEmpty() }?.sum() else own.mapNotNull { it.plans[key] }.takeIf { it.isNotEmpty() }?.sum(), primary))
        val regions = own.filter { it.status == "ACTIVE" }.groupBy { it.region }
        putJsonArray("regions") { regions.forEach { (name, partners) -> addJsonObject { put("name", name); put("totals", consolidation(partners, key, regionPlans[name], null)) } } }
        putJsonArray("insights") {
            regions.forEach { (name, partners) ->
                val target = regionPlans[name] ?: return@forEach
                val secondary = partners.mapNotNull { it.publications[key]?.revenueTenge }.sum()
                val percent = secondary * 100.0 / target
                addJsonObject {
                    put("kind", if (percent < 50) "ATTENTION" else "OBSERVATION"); put("title", name)
                    put("reason", "Вторичные продажи $secondary ₸ из плана $target ₸ (${"%.1f".format(percent)}%).")
                    put("periodFrom", month.atDay(1).toString()); put("periodTo", throughDate)
                }
            }
        }
    }
}

private fun JsonObject.opt(key: String): String? = str(key).trim().ifBlank { null }

private fun bad(message: String): Nothing = stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", message)

/** Applies one action for the caller's organization; answers the partnership id and, for invite, its code. */
private fun act(stub: StubBackend, session: StubSession, action: String, command: JsonObject): JsonObject {
    val organization = stub.organizations.getValue(session.organizationId)
    val manufacturer = organization.module == "MANUFACTURER"
    fun partner(): DmsPartnership {
        val id = command.opt("partnerId") ?: bad("Не выбран партнёр")
        return stub.partnerships().firstOrNull { it.id == id && (it.manufacturerId == organization.id || it.distributorId == organization.id) }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Партнёр не найден")
    }
    fun requireSide(manufacturerSide: Boolean) {
        if (manufacturer != manufacturerSide) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Действие доступно только " + if (manufacturerSide) "производителю" else "дистрибьютору")
    }
    fun month(): String = monthOf(command.opt("month"), stub.today(session)).toString()
    fun target(): Long = command.opt("targetTenge")?.toLongOrNull()?.takeIf { it > 0 } ?: bad("План должен быть больше нуля")
    return stub.locked {
        val result: DmsPartnership? = when (action) {
            "invite" -> {
                requireSide(true)
                val buyerId = command.opt("buyerId") ?: bad("Выберите дистрибьютора")
                val region = command.opt("region") ?: bad("Укажите регион")
                val territory = command.opt("territory") ?: bad("Укажите территорию")
                val buyer = stub.organizations[buyerId]?.takeIf { it.module == "DISTRIBUTION" } ?: bad("Дистрибьютор не найден")
                val table = stub.store(organization.id).table<DmsPartnership>("dmsPartnerships")
                if (table.values.any { it.distributorId == buyer.id && it.status in setOf("ACTIVE", "PENDING") }) {
                    stubError(HttpStatusCode.Conflict, "CONFLICT", "${buyer.name} уже приглашён")
                }
                DmsPartnership(stub.newId("dms"), organization.id, buyer.id, UUID.randomUUID().toString(), "PENDING", region, territory).also { table[it.id] = it }
            }
            "accept" -> {
                requireSide(false)
                val code = command.opt("code") ?: bad("Введите код приглашения")
                val found = stub.partnerships().firstOrNull { it.code == code && it.status == "PENDING" } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Приглашение не найдено или уже использовано")
                if (found.distributorId != organization.id) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Приглашение выдано другой организации")
                found.apply { status = "ACTIVE" }
            }
            "revoke" -> partner().apply { status = "REVOKED" }
            "coverage" -> partner().apply {
                requireSide(true)
                region = command.opt("region") ?: bad("Укажите регион")
                territory = command.opt("territory") ?: bad("Укажите территорию")
            }
            "scopes" -> partner().apply {
                requireSide(false)
                scopes = (command["scopes"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content }.orEmpty()
                // Changing what is shared withdraws the earlier publications.
                publications.clear()
            }
            "offer" -> partner().apply {
                requireSide(false)
                val product = OrgFacts(stub, organization.id).products[command.opt("productId") ?: bad("Выберите товар")] ?: bad("Товар не найден")
                if (offers.none { it.productId == product.str("id") }) offers += DmsOffer(stub.newId("offer"), product.str("id"), product.str("name"), product.str("sku"))
            }
            "withdraw" -> partner().apply {
                requireSide(false)
                val offer = offers.firstOrNull { it.id == command.opt("productId") } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Предложение не найдено")
                offers -= offer
                links.removeAll { it.distributorProductId == offer.productId }
            }
            "map" -> partner().apply {
                requireSide(true)
                val own = OrgFacts(stub, organization.id).products[command.opt("productId") ?: bad("Выберите свой товар")] ?: bad("Товар не найден")
                val offer = offers.firstOrNull { it.id == command.opt("offeredProductId") } ?: bad("Выберите товар дистрибьютора")
                links += DmsLink(stub.newId("map"), own.str("id"), own.str("name"), own.str("sku"), offer.productId, offer.name, offer.sku)
            }
            "confirm" -> partner().apply {
                requireSide(false)
                (links.firstOrNull { it.id == command.opt("mappingId") } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Сопоставление не найдено")).approved = true
            }
            "unmap" -> partner().apply {
                if (!links.removeAll { it.id == command.opt("mappingId") }) stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Сопоставление не найдено")
            }
            "publish" -> partner().apply {
                requireSide(false)
                if (status != "ACTIVE") bad("Партнёрство не активно")
                if (scopes.isEmpty()) bad("Выберите передаваемые агрегаты")
                val approved = links.filter { it.approved }.ifEmpty { bad("Нет подтверждённых сопоставлений") }
                val today = stub.today(session)
                val yearMonth = monthOf(command.opt("month"), today)
                val facts = OrgFacts(stub, organization.id)
                val lines = facts.sales.filter { it.date.startsWith(yearMonth.toString()) }.flatMap { it.lines }
                val products = approved.map { link ->
                    val sold = lines.filter { it.productId == link.distributorProductId }
                    buildJsonObject {
                        put("mappingId", link.id)
                        if ("secondary" in scopes) { put("secondaryUnits", sold.sumOf { it.quantity }); put("secondaryTenge", sold.sumOf { it.amount }) }
                        if ("stock" in scopes) put("stockUnits", facts.stock.filter { it.str("productId") == link.distributorProductId }.sumOf { it.num("quantity") })
                    }
                }
                publications[yearMonth.toString()] = DmsPublished(
                    today.toString(), through(yearMonth, today).toString(),
                    if ("secondary" in scopes) products.sumOf { it.num("secondaryTenge").toLong() } else null,
                    if ("stock" in scopes) today.toString() else null, products,
                )
            }
            "partnerPlan" -> partner().apply { requireSide(true); plans[month()] = target() }
            "regionPlan" -> {
                requireSide(true)
                val region = command.opt("region") ?: bad("Укажите регион")
                stub.regionPlans(organization.id)["${month()}|$region"] = target()
                null
            }
            else -> stubError(HttpStatusCode.NotFound, "NOT_FOUND", "unknown DMS action $action")
        }
        result
    }.let { partnership ->
        // Both sides of the partnership see the change.
        setOfNotNull(organization.id, partnership?.manufacturerId, partnership?.distributorId).forEach { stub.publishChange(it, "DMS") }
        buildJsonObject { put("id", partnership?.id ?: organization.id); if (action == "invite") put("code", partnership?.code) }
    }
}

fun Route.dmsRoutes(stub: StubBackend) {
    get("/api/dms/dashboard") {
        val session = call.session(stub)
        call.respond(dashboard(stub, session, monthOf(call.request.queryParameters["month"], stub.today(session))))
    }
    post("/api/dms/{action}") {
        val session = call.session(stub)
        call.respond(act(stub, session, call.parameters["action"].orEmpty(), call.receive<JsonObject>()))
    }
    get("/api/dms/catalog") {
        val session = call.session(stub)
        val query = call.request.queryParameters["query"].orEmpty().trim()
        val products = OrgFacts(stub, session.organizationId).products.values
            .filter { it.str("isActive") != "false" && (query.isEmpty() || it.str("name").contains(query, true) || it.str("sku").contains(query, true)) }
        call.respond(buildJsonArray { products.take(20).forEach { addJsonObject { put("id", it.str("id")); put("name", "${it.str("name")} · ${it.str("sku")}") } } })
    }
}
