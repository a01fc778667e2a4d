/*
 * Root of the partners section (menus cp and tp): the organization's counterparties with search, a
 * role filter and, for trade points, a coordinates filter and the map of the shown points. A click
 * on a row opens its card (PartnerMobileCardContent) with edit and accept-payment. The create/edit
 * dialog composes PartnerFormContent and CreatePartnerDialogPartnerFormSection plus the credit
 * terms; a partner saved with an address and no coordinates is geocoded first. PartnersScreenModel
 * holds the lists and runs the requests; the backend refuses what it refuses and its message is shown.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlin.math.roundToLong
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.geocodeAddress
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.partners.components.OdoTextField
import kz.torvelia.core.main_utils.partners.model.data.Counterparty
import kz.torvelia.core.maps.MapPreviewProvider
import kz.torvelia.core.maps.defaultMapPreviewProvider
import kz.torvelia.core.maps.MapRoutePoint
import kz.torvelia.core.maps.PlatformMapPreview
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationCustomerActivityDto
import kz.torvelia.core.operations.OperationUpsertClientPaymentRequest
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.core.theme.optioColors

/**
 * The chips show these filters in declaration order. Clients keeps partners whose role passes
 * isCustomer, and Suppliers keeps those whose role contains SUPPLIER. A "CUSTOMER,SUPPLIER"
 * partner therefore appears under both.
 */
enum class PartnerRoleFilter { All, Clients, Suppliers }

/** Lists, filters and requests of the partners section. */
class PartnersScreenModel(private val api: OptioOperationsApi = OptioOperationsApi()) {
    /**
     * Holds the list from the last successful load and is only replaced by load(). Every filter
     * reads it through visible(). Because it is Compose state, replacing it recomposes the screen.
     */
    var partners by mutableStateOf<List<OperationCounterpartyDto>>(emptyList())
    /**
     * Activity keyed by customerId and looked up by partner id. A partner with no entry is shown
     * with debt 0. If two entries share a customerId, associateBy keeps the last one.
     */
    var activity by mutableStateOf<Map<String, OperationCustomerActivityDto>>(emptyMap())
    /**
     * Branches and employees only feed the edit dialog's branch and responsible pickers.
     */
    var branches by mutableStateOf<List<OperationBranchDto>>(emptyList())
    var employees by mutableStateOf<List<OperationUserDto>>(emptyList())
    /**
     * These three values are read by visible() on every recomposition, so a change shows at once
     * without a reload.
     */
    var search by mutableStateOf("")
    var roleFilter by mutableStateOf(PartnerRoleFilter.All)
    var geoFilter by mutableStateOf(PartnerMapGeoFilter.All)
    /**
     * The last backend or input error. The list screen, the edit dialog and the payment dialog all
     * show this one value. Only a successful save or payment clears it.
     */
    var message by mutableStateOf<String?>(null)
    /**
     * Keeps a second acceptPayment from sending while one is running, for example on a double tap.
     * It is a plain field, so the UI does not react to it.
     */
    private var paymentInFlight = false
    /**
     * Pairs a payment signature with its idempotency key. After a failure it is kept, so a retry
     * with the same partner, amount and comment reuses the key. It is cleared only when a payment
     * succeeds.
     */
    private var pendingPayment: Pair<String, String>? = null

    /** Search matches name, BIN/IIN, phone or address, ignoring case. */
    fun visible(): List<OperationCounterpartyDto> = partners.filter { p ->
        val query = search.trim()
        (query.isEmpty() || listOf(p.name, p.binOrIin, p.phone, p.address).any { it.contains(query, ignoreCase = true) }) &&
            when (roleFilter) {
                // All passes every partner, whatever its role.
                PartnerRoleFilter.All -> true
                PartnerRoleFilter.Clients -> p.isCustomer()
                // A case-insensitive substring match, so "customer,supplier" also counts as a
                // supplier.
                PartnerRoleFilter.Suppliers -> p.role.contains("SUPPLIER", ignoreCase = true)
            } &&
            when (geoFilter) {
                PartnerMapGeoFilter.All -> true
                // Both coordinates must be present. A partner with only one of them counts as
                // without coordinates.
                PartnerMapGeoFilter.WithCoordinates -> p.latitude != null && p.longitude != null
                PartnerMapGeoFilter.WithoutCoordinates -> p.latitude == null || p.longitude == null
            }
    }

    /**
     * The four requests run one after another. The counterparty list is forced past any cache, and
     * only its failure sets the message. If any of the other three fail, the previous value stays.
     * A successful load does not clear an older message.
     */
    suspend fun load() {
        api.listCounterparties(forceRefresh = true)
            .onSuccess { partners = it }
            .onFailure { message = it.message }
        // Turns the list into a map keyed by customerId so each row can look up its debt directly.
        api.listCustomerActivity().onSuccess { list -> activity = list.associateBy { it.customerId } }
        api.listBranches().onSuccess { branches = it }
        api.listCurrentOrganizationEmployees().onSuccess { employees = it }
    }

    /** An address without coordinates is geocoded before the save; a refusal leaves its message. */
    suspend fun save(request: OperationUpsertCounterpartyRequest): Boolean {
        // Geocodes only when latitude is missing and the address is not blank. If geocodeAddress
        // finds nothing, the request is saved as entered, without coordinates.
        val located = if (request.latitude == null && request.address.isNotBlank()) {
            geocodeAddress(request.address)?.let { request.copy(latitude = it.latitude, longitude = it.longitude) } ?: request
        } else request
        // On success the message is cleared, the lists are reloaded and true lets the caller close
        // the dialog. On failure the backend message stays and false keeps the dialog open.
        return api.saveCounterpartyOnline(located).fold(
            onSuccess = { message = null; load(); true },
            onFailure = { message = it.message; false },
        )
    }

    /**
     * Returns true only when the payment was accepted and the lists reloaded.
     */
    suspend fun acceptPayment(partner: OperationCounterpartyDto, amount: String, comment: String): Boolean {
        // A call made while another is running returns false without setting a message.
        if (paymentInFlight) return false
        // The amount keeps only digits, dots and commas, turns commas into dots and rounds to
        // whole tenge. "1 500,50 ₸" becomes "1500.50" and then 1501. Text that does not parse,
        // such as "abc" or "1.2.3", sets the prompt message and returns false. A minus sign is
        // dropped, so the amount cannot be negative.
        val amountTenge = amount.filter { it.isDigit() || it == '.' || it == ',' }.replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() }?.roundToLong()
            ?: return false.also { message = localizedUiText("Введите сумму оплаты", "Төлем сомасын енгізіңіз", "Enter the payment amount", "Ödeme tutarını girin") }
        // The signature uses the rounded amount and trimmed comment. "1500.4" and "1500" with the
        // same comment therefore count as the same payment.
        val signature = "${partner.id}|$amountTenge|${comment.trim()}"
        // Reuses the pending key only when the signature matches. Any other payment gets a new key
        // that replaces the pending pair.
        val key = pendingPayment?.takeIf { it.first == signature }?.second
            ?: api.newIdempotencyKey("payment").also { pendingPayment = signature to it }
        // Set only after the amount has parsed, so a rejected amount never leaves the flag set.
        paymentInFlight = true
        return try {
            api.saveClientPaymentOnline(
                OperationUpsertClientPaymentRequest(
                    idempotencyKey = key, counterpartyId = partner.id, counterpartyName = partner.name,
                    amountTenge = amountTenge, comment = comment.trim(),
                ),
            ).fold(onSuccess = { pendingPayment = null; message = null; load(); true }, onFailure = { message = it.message; false })
        } finally {
            // Resets the flag on success, failure, an exception or cancellation.
            paymentInFlight = false
        }
    }
}

/** Customers are stored with role CUSTOMER (a partner that is both: "CUSTOMER,SUPPLIER"); CLIENT is read the same. */
internal fun OperationCounterpartyDto.isCustomer(): Boolean = role.contains("CUSTOMER", ignoreCase = true) || role.contains("CLIENT", ignoreCase = true)

/** The card model PartnerMobileCardContent reads; balance is the customer's open debt. */
internal fun OperationCounterpartyDto.toCounterparty(debt: Long): Counterparty = Counterparty(
    id = id, fullName = name, companyName = name, isPhysicalPerson = false,
    bin = binOrIin.ifBlank { null }, phone = phone, email = email, address = address, branchId = branchId, branchName = branchName,
    assignedUserId = assignedUserId, assignedUserName = assignedUserName, organizationId = organizationId,
    latitude = latitude?.toString().orEmpty(), longitude = longitude?.toString().orEmpty(), twoGisUrl = mapUrl,
    responsibleSalesRep = assignedUserName, responsibleExpeditor = "", balance = debt.toDouble(),
    creditLimitTenge = creditLimitTenge, paymentTermDays = paymentTermDays, createdAt = createdAt,
    status = if (isActive) "Активен" else "Неактивен",
    role = listOfNotNull("Клиент".takeIf { isCustomer() }, "Поставщик".takeIf { role.contains("SUPPLIER") }).joinToString(", "),
)

/**
 * When tradePoints is true, the coordinate chips and the map are shown. onCreateOrder receives the
 * partner whose card asked for an order. The default model is remembered, so it keeps its state
 * across recompositions.
 */
@Composable
fun PartnersScreen(
    tradePoints: Boolean = false,
    onCreateOrder: (OperationCounterpartyDto) -> Unit = {},
    model: PartnersScreenModel = remember { PartnersScreenModel() },
) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    // At most one card is open at a time. The same id also marks that partner's point as selected
    // on the map.
    var expandedId by remember { mutableStateOf<String?>(null) }
    // Editing holds the partner being edited. Creating opens the same dialog with no partner.
    var editing by remember { mutableStateOf<OperationCounterpartyDto?>(null) }
    var creating by remember { mutableStateOf(false) }
    // Set by a card's accept-payment action; while it is non-null the payment dialog is shown.
    var paying by remember { mutableStateOf<OperationCounterpartyDto?>(null) }
    // One provider choice is shared by the map above the list and every card's provider chips.
    var mapProvider by remember { mutableStateOf(defaultMapPreviewProvider(MapPreviewProvider.entries)) }
    // Keyed on the model and the current refresh-signal value. Loading runs on first composition
    // and again whenever the signal's value changes.
    LaunchedEffect(model, WorkspaceRefreshSignal.events.collectAsState().value) { model.load() }
    // Recomputed on every recomposition from the model's lists and filters.
    val shown = model.visible()

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OdoTextField(
                value = model.search,
                onValueChange = { model.search = it },
                label = localizedUiText("Поиск", "Іздеу", "Search", "Ara"),
                placeholder = localizedUiText("Название, БИН/ИИН, телефон", "Атауы, БСН/ЖСН, телефон", "Name, BIN/IIN, phone", "Ad, BIN/IIN, telefon"),
                modifier = Modifier.weight(1f),
            )
            // Opens the edit dialog with no partner, so the form starts empty.
            Button(onClick = { creating = true }) { Text(localizedUiText("Добавить", "Қосу", "Add", "Ekle")) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PartnerRoleFilter.entries.forEach { filter ->
                FilterChip(model.roleFilter == filter, { model.roleFilter = filter }, label = {
                    Text(when (filter) {
                        PartnerRoleFilter.All -> localizedUiText("Все", "Барлығы", "All", "Tümü")
                        PartnerRoleFilter.Clients -> localizedUiText("Клиенты", "Клиенттер", "Customers", "Müşteriler")
                        PartnerRoleFilter.Suppliers -> localizedUiText("Поставщики", "Жеткізушілер", "Suppliers", "Tedarikçiler")
                    })
                })
            }
            // The coordinate chips appear only for trade points. visible() still applies
            // model.geoFilter either way.
            if (tradePoints) {
                PartnerMapGeoFilter.entries.forEach { filter ->
                    FilterChip(model.geoFilter == filter, { model.geoFilter = filter }, label = {
                        Text(when (filter) {
                            PartnerMapGeoFilter.All -> localizedUiText("Все точки", "Барлық нүктелер", "All points", "Tüm noktalar")
                            PartnerMapGeoFilter.WithCoordinates -> localizedUiText("С координатами", "Координаттары бар", "With coordinates", "Koordinatlı")
                            PartnerMapGeoFilter.WithoutCoordinates -> localizedUiText("Без координат", "Координатсыз", "Without coordinates", "Koordinatsız")
                        })
                    })
                }
            }
        }
        // Only the message is shown here; the list below keeps whatever the last successful load
        // gave.
        model.message?.let { Text(it, color = colors.danger, fontSize = 13.sp) }
        if (tradePoints) {
            // Only partners with both coordinates become map points. The expanded partner's point
            // is marked selected.
            val points = shown.mapNotNull { p ->
                val lat = p.latitude ?: return@mapNotNull null
                val lon = p.longitude ?: return@mapNotNull null
                MapRoutePoint(p.name, GeoCoordinates(lat, lon), p.address, selected = p.id == expandedId)
            }
            // The map centres on the selected point, else the first point, else none. A tapped
            // point is matched back to the first shown partner with the same name and coordinates,
            // and that partner's card opens. If no partner matches, all cards close.
            PlatformMapPreview(
                points.firstOrNull { it.selected }?.coordinates ?: points.firstOrNull()?.coordinates,
                localizedUiText("Точек на карте: ", "Картадағы нүктелер: ", "Points on the map: ", "Haritadaki noktalar: ") + points.size,
                "", mapProvider, points,
                { point -> expandedId = shown.firstOrNull { it.name == point.title && it.latitude == point.coordinates.latitude && it.longitude == point.coordinates.longitude }?.id },
                modifier = Modifier.fillMaxWidth().height(220.dp),
            )
        }
        // Rows are keyed by partner id, so an open card stays with its partner when filtering
        // changes the order.
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            items(shown, key = { it.id }) { partner ->
                val debt = model.activity[partner.id]?.outstandingDebtTenge ?: 0L
                // A click on the open row closes it (takeIf gives null). A click on any other row
                // opens that row and closes the previous one.
                Column(Modifier.fillMaxWidth().clickable { expandedId = partner.id.takeIf { it != expandedId } }.padding(vertical = 8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(partner.name, color = colors.textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // The role column shows "Клиент", "Поставщик", both joined by ", ", or
                        // nothing for any other role.
                        Text(partner.toCounterparty(debt).role, color = colors.textSecondary, fontSize = 12.sp)
                        Text(partner.binOrIin.ifBlank { "-" }, color = colors.textSecondary, fontSize = 12.sp)
                        // Shows debt against the credit limit, for example "Debt 2000 ₸ / limit
                        // 50000 ₸".
                        Text(localizedUiText("Долг", "Қарыз", "Debt", "Borç") + " $debt ₸ / " + localizedUiText("лимит", "лимит", "limit", "limit") + " ${partner.creditLimitTenge} ₸", color = colors.textPrimary, fontSize = 12.sp)
                    }
                    // The card is built only for the open row. Relationship is an empty summary,
                    // and coordinates are passed only when both are present.
                    AnimatedVisibility(visible = expandedId == partner.id) {
                        PartnerMobileCardContent(
                            colors = colors,
                            activity = model.activity[partner.id],
                            relationship = PartnerRelationshipSummary(),
                            partner = partner.toCounterparty(debt),
                            coordinates = partner.latitude?.let { lat -> partner.longitude?.let { GeoCoordinates(lat, it) } },
                            mapPreviewProviders = MapPreviewProvider.entries,
                            mapPreviewProvider = mapProvider,
                            onMapPreviewProviderChange = { mapProvider = it },
                            routeUrl = partner.mapUrl,
                            onEdit = { editing = partner },
                            canEdit = true,
                            onCreateOrder = { onCreateOrder(partner) },
                            onAcceptPayment = { paying = partner },
                        )
                    }
                }
                // Drawn after each row, including the last one.
                HorizontalDivider(color = colors.border)
            }
        }
    }

    // The dialog closes only when save returns true. On failure it stays open with the model's
    // message shown inside it.
    if (creating || editing != null) {
        PartnerEditDialog(model, editing, onDismiss = { creating = false; editing = null }, onSave = { request ->
            scope.launch { if (model.save(request)) { creating = false; editing = null } }
        })
    }
    // Amount and comment are remembered inside this branch. They are forgotten when paying becomes
    // null, so reopening the dialog starts with empty fields.
    paying?.let { partner ->
        val amount = remember { mutableStateOf("") }
        val comment = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { paying = null },
            title = { Text(localizedUiText("Оплата клиента", "Клиент төлемі", "Customer payment", "Müşteri ödemesi") + ": " + partner.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Debt comes from the activity map and is 0 when the partner has no entry.
                    Text(localizedUiText("Долг", "Қарыз", "Debt", "Borç") + ": ${model.activity[partner.id]?.outstandingDebtTenge ?: 0} ₸")
                    OdoTextField(amount.value, { amount.value = it }, localizedUiText("Сумма, ₸", "Сома, ₸", "Amount, ₸", "Tutar, ₸"), isRequired = true)
                    OdoTextField(comment.value, { comment.value = it }, localizedUiText("Комментарий", "Түсініктеме", "Comment", "Yorum"))
                    // The same shared message shown behind the dialog, repeated here so a refusal
                    // is visible while the dialog covers the screen.
                    model.message?.let { Text(it, color = colors.danger, fontSize = 13.sp) }
                }
            },
            confirmButton = { Button(onClick = { scope.launch { if (model.acceptPayment(partner, amount.value, comment.value)) paying = null } }) { Text(localizedUiText("Принять", "Қабылдау", "Accept", "Al")) } },
            dismissButton = { TextButton(onClick = { paying = null }) { Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal")) } },
        )
    }
}

/**
 * Shorthand that gives each text field its own mutable state.
 */
private fun state(value: String): MutableState<String> = mutableStateOf(value)

/**
 * With partner null the dialog creates a counterparty; otherwise it edits that partner and the
 * save request carries its id.
 */
@Composable
private fun PartnerEditDialog(
    model: PartnersScreenModel,
    partner: OperationCounterpartyDto?,
    onDismiss: () -> Unit,
    onSave: (OperationUpsertCounterpartyRequest) -> Unit,
) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    // All field states are remembered per partner, so opening another partner rebuilds them. The
    // form pieces write into these same states, and the save button reads them back.
    val f = remember(partner) {
        object {
            val innBin = state(partner?.binOrIin.orEmpty())
            val isPhysicalPerson = mutableStateOf(false)
            /**
             * Matches "SUPPLIER" case-sensitively, unlike isCustomer.
             */
            val isSupplier = mutableStateOf(partner?.role?.contains("SUPPLIER") == true)
            /**
             * A new partner starts as a client. On save, client plus supplier gives
             * "CUSTOMER,SUPPLIER", and neither falls back to "CUSTOMER".
             */
            val isClient = mutableStateOf(partner == null || partner.isCustomer())
            val isEmployee = mutableStateOf(false)
            val employeeRole = state("")
            val rolesExpanded = mutableStateOf(false)
            val salesRep = state(partner?.assignedUserName.orEmpty())
            val expeditor = state("")
            /**
             * The status is kept as Russian text, and on save only "Активен" gives isActive =
             * true.
             */
            val status = state(if (partner?.isActive == false) "Неактивен" else "Активен")
            val potential = state("B")
            val pointCategory = state("Частный")
            /**
             * The contact and company names both start from the partner's name. The save request
             * takes its name from companyName only.
             */
            val contactName = state(partner?.name.orEmpty())
            val address = state(partner?.address.orEmpty())
            val twoGisUrl = state(partner?.mapUrl.orEmpty())
            /**
             * Rebuilt as "lat, lon" text, for example "43.25, 76.95", which parseCoordinatePair
             * reads back on save. If no pair parses, latitude is sent as null and save() geocodes
             * the address.
             */
            val coordinates = state(partner?.latitude?.let { "$it, ${partner.longitude}" }.orEmpty())
            val companyName = state(partner?.name.orEmpty())
            val phone = state(partner?.phone.orEmpty())
            val email = state(partner?.email.orEmpty())
            val workHours = state("")
            val password = state("")
            val branchName = state(partner?.branchName.orEmpty())
            val branchesExpanded = mutableStateOf(false)
            val branchId = state(partner?.branchId.orEmpty())
            val responsibleName = state(partner?.assignedUserName.orEmpty())
            val responsibleExpanded = mutableStateOf(false)
            val responsibleId = state(partner?.assignedUserId.orEmpty())
            val comment = state("")
            /**
             * Starts Idle on every opening, so the location button shows the neutral colour until
             * a request is made.
             */
            val locationUx = mutableStateOf(PartnerLocationUxState.Idle)
            val locationMessage = state("")
            /**
             * The credit limit and payment term are kept as text. Empty or unparsable text is
             * saved as 0.
             */
            val creditLimit = state(partner?.creditLimitTenge?.toString().orEmpty())
            val paymentTerm = state(partner?.paymentTermDays?.toString().orEmpty())
        }
    }
    // Remembered with f, so the role part of the form is rebuilt together with the field states.
    val form = remember(f) {
        PartnerFormContent(
            f.innBin, "Роль контрагента", false, f.isPhysicalPerson, f.isSupplier, f.isClient, f.isEmployee, colors,
            f.employeeRole, f.rolesExpanded, f.salesRep, f.expeditor, f.status, f.potential, f.pointCategory,
        )
    }
    // Not remembered. It is rebuilt each time with the model's current branches and employees, so
    // the pickers see data that arrives after the dialog opens. The scope runs the location
    // request.
    val section = CreatePartnerDialogPartnerFormSection(
        f.contactName, false, f.address, f.twoGisUrl, f.coordinates, f.companyName, f.phone, f.email, f.workHours, false, "",
        f.password, model.branches, colors, f.branchName, f.branchesExpanded, "", "", f.branchId, model.employees,
        f.responsibleName, f.responsibleExpanded, f.responsibleId, f.comment, scope, f.locationUx, f.locationMessage,
    )
    // The body is limited to 560dp in height and scrolls, so the long form fits inside the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (partner == null) localizedUiText("Новый контрагент", "Жаңа контрагент", "New counterparty", "Yeni cari") else partner.name) },
        text = {
            Column(Modifier.heightIn(max = 560.dp).verticalScroll(rememberScrollState())) {
                // The role part of the form comes first, then the contact and address part.
                with(form) { Content() }
                section(this)
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Non-digits are dropped as the user types, so "50 000" becomes "50000" and
                    // later parses as a Long.
                    OdoTextField(f.creditLimit.value, { f.creditLimit.value = it.filter(Char::isDigit) }, localizedUiText("Кредитный лимит, ₸", "Кредит лимиті, ₸", "Credit limit, ₸", "Kredi limiti, ₸"), Modifier.weight(1f))
                    OdoTextField(f.paymentTerm.value, { f.paymentTerm.value = it.filter(Char::isDigit) }, localizedUiText("Отсрочка, дней", "Кейінге қалдыру, күн", "Payment term, days", "Vade, gün"), Modifier.weight(1f))
                }
                // Shows the backend's refusal text, since a failed save leaves the dialog open.
                model.message?.let { Text(it, color = colors.danger, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            Button(onClick = {
                val pair = parseCoordinatePair(f.coordinates.value)
                onSave(
                    OperationUpsertCounterpartyRequest(
                        id = partner?.id,
                        name = f.companyName.value.trim(),
                        role = listOfNotNull("CUSTOMER".takeIf { f.isClient.value }, "SUPPLIER".takeIf { f.isSupplier.value }).joinToString(",").ifBlank { "CUSTOMER" },
                        branchId = f.branchId.value,
                        assignedUserId = f.responsibleId.value,
                        binOrIin = f.innBin.value.trim(),
                        phone = f.phone.value,
                        email = f.email.value.trim(),
                        address = f.address.value.trim(),
                        mapUrl = f.twoGisUrl.value.trim(),
                        latitude = pair?.first,
                        longitude = pair?.second,
                        creditLimitTenge = f.creditLimit.value.toLongOrNull() ?: 0,
                        paymentTermDays = f.paymentTerm.value.toIntOrNull() ?: 0,
                        isActive = f.status.value == "Активен",
                    ),
                )
            }) { Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal")) } },
    )
}
