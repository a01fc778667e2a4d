/*
 * Renders the editor for one DMS partner and switches between a manufacturer layout and a
 * distributor layout based on the report module. Every change leaves through submit as a DmsAction
 * paired with a DmsCommand that always carries the partner id plus fields for that action. The one
 * direct backend call is the catalog search, which runs on the composition's coroutine scope and
 * hands failures to error. Edit state is held in remember blocks, and mutating buttons are
 * disabled while busy is true.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import kotlinx.coroutines.launch
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.dms.DmsMapping
import kz.torvelia.core.dms.DmsOption
import kz.torvelia.core.dms.DmsPartner
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Scope ids mapped to their labels. linkedMapOf keeps insertion order, so the checkboxes always
 * render as stock, secondary, presence, and these ids are what SCOPES submits.
 */
private val sharingLabels = linkedMapOf(
    "stock" to "Остатки на полке",
    "secondary" to "Вторичные продажи и оборот",
    "presence" to "Присутствие в торговых точках",
)

// Partner card: territory and plan for manufacturers, shared aggregates and publishing for
// distributors, then the published figures, catalog mappings and product offers.
@Composable
private fun DmsPartnerEditor(
    api: OptioOperationsApi,
    report: DmsDashboard,
    partner: DmsPartner,
    busy: Boolean,
    submit: (DmsAction, DmsCommand) -> Unit,
    error: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Any module value other than "MANUFACTURER" gets the distributor branches, including
    // publishing, confirming mappings and offering products.
    val manufacturer = report.module == "MANUFACTURER"
    // Reset to false after the revoke is submitted, so the next revoke again needs two presses.
    var confirmRevoke by remember { mutableStateOf(false) }

    Text(partner.name, style = MaterialTheme.typography.titleMedium)
    Text("${partner.region} · ${partner.territory} · ${dmsStatus(partner.status)}")
    if (partner.status in setOf("ACTIVE", "PENDING")) {
        TextButton(
            onClick = {
                // First press asks for confirmation, the second one revokes the access.
                if (confirmRevoke) {
                    submit(DmsAction.REVOKE, DmsCommand(partnerId = partner.id))
                    confirmRevoke = false
                } else {
                    confirmRevoke = true
                }
            },
            enabled = !busy,
        ) { Text(if (confirmRevoke) "Подтвердить отзыв доступа" else "Отозвать доступ") }
    }
    // Only ACTIVE partners get the sections below. A PENDING partner stops here after the header
    // and the revoke button.
    if (partner.status != "ACTIVE") return

    if (manufacturer) {
        // remember has no keys, so these fields are seeded from partner once and then keep the
        // user's edits across recompositions.
        var region by remember { mutableStateOf(partner.region) }
        var territory by remember { mutableStateOf(partner.territory) }
        // A null targetTenge starts as an empty field, which keeps the plan button disabled.
        var target by remember { mutableStateOf(partner.targetTenge?.toString().orEmpty()) }
        DmsTitle("Территория и план")
        DmsField(region, "Регион") { region = it }
        DmsField(territory, "Территория") { territory = it }
        TextButton(
            onClick = {
                submit(
                    DmsAction.COVERAGE,
                    DmsCommand(partnerId = partner.id, region = region, territory = territory),
                )
            },
            enabled = !busy && region.isNotBlank() && territory.isNotBlank(),
        ) { Text("Сохранить территорию") }
        DmsField(target, "План вторичных продаж, ₸") { target = it }
        // Enabled only when target parses as a Long above zero. For example, "150000" enables it,
        // while "0", "-5", "1,5" or blank disable it, so a press never sends a null target.
        TextButton(
            onClick = {
                submit(
                    DmsAction.PARTNER_PLAN,
                    DmsCommand(
                        partnerId = partner.id,
                        month = report.month,
                        targetTenge = target.toLongOrNull(),
                    ),
                )
            },
            enabled = !busy && (target.toLongOrNull() ?: 0L) > 0L,
        ) { Text("Сохранить план") }
    } else {
        // A local selection seeded from the saved scopes. Toggling adds or removes an id, and the
        // set keeps duplicates out.
        var scopes by remember { mutableStateOf(partner.scopes.toSet()) }
        DmsTitle("Передаваемые агрегаты")
        sharingLabels.forEach { (id, label) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = id in scopes,
                    onCheckedChange = { checked -> scopes = if (checked) scopes + id else scopes - id },
                )
                Text(label)
            }
        }
        Text("Изменение доступа отзывает прежние публикации.")
        TextButton(
            onClick = { submit(DmsAction.SCOPES, DmsCommand(partnerId = partner.id, scopes = scopes.toList())) },
            enabled = !busy,
        ) { Text("Сохранить доступ") }
        // The gate reads partner.scopes, the saved scopes, not the local checkbox set, so unsaved
        // ticks cannot enable publishing. At least one approved mapping is also required.
        Button(
            onClick = {
                submit(
                    DmsAction.PUBLISH,
                    DmsCommand(partnerId = partner.id, month = report.month),
                )
            },
            enabled = !busy && partner.scopes.isNotEmpty() && partner.mappings.any(DmsMapping::approved),
        ) { Text("Опубликовать") }
    }

    // Copied into a local val so the null check smart-casts publication for the block below.
    val publication = partner.publication
    if (publication != null) {
        DmsTitle("Публикация по ${publication.coveredThrough}")
        publication.stockAsOf?.let { Text("Остатки на $it") }
        publication.products.forEach { product ->
            val mapping = partner.mappings.firstOrNull { it.id == product.mappingId }
            Text(
                "${mapping?.manufacturerName.orEmpty()} · Продано ${product.secondaryUnits ?: "—"} · " +
                    "Остаток ${product.stockUnits ?: "—"}",
            )
            product.secondaryTenge?.let { Text("Оборот · ${dmsMoney(it)}") }
            // The shelf-presence line appears only when checkedOutlets is present, and
            // presentOutlets is printed as given.
            product.checkedOutlets?.let {
                Text("На полке в ${product.presentOutlets} из $it проверенных точек")
            }
        }
    }
    DmsTitle("Сопоставление каталогов")
    partner.mappings.forEach { mapping ->
        Text("${mapping.manufacturerName} → ${mapping.distributorName}")
        Text(if (mapping.approved) "Подтверждено" else "Ожидает подтверждения")
        Row {
            // Only distributors can confirm an unapproved mapping, while both sides can remove any
            // mapping.
            if (!manufacturer && !mapping.approved) {
                TextButton(
                    onClick = {
                        submit(
                            DmsAction.CONFIRM,
                            DmsCommand(partnerId = partner.id, mappingId = mapping.id),
                        )
                    },
                    enabled = !busy,
                ) { Text("Подтвердить") }
            }
            TextButton(
                onClick = {
                    submit(
                        DmsAction.UNMAP,
                        DmsCommand(partnerId = partner.id, mappingId = mapping.id),
                    )
                },
                enabled = !busy,
            ) { Text("Удалить сопоставление") }
        }
    }

    // Search state. A successful search replaces catalog, and a failed one leaves the previous
    // results in place. The search button ignores busy.
    var query by remember { mutableStateOf("") }
    var catalog by remember { mutableStateOf<List<DmsOption>>(emptyList()) }
    var own by remember { mutableStateOf<String?>(null) }
    var other by remember { mutableStateOf<String?>(null) }
    DmsField(query, "Найти товар в своём каталоге") { query = it }
    TextButton(
        onClick = {
            scope.launch {
                try {
                    catalog = api.searchDmsCatalog(query)
                } catch (e: Exception) {
                    // A missing exception message reaches error as an empty string.
                    error(e.message.orEmpty())
                }
            }
        },
    ) { Text("Найти") }
    // own is picked from the search results. other is picked from the distributor's offers and
    // exists only on the manufacturer side.
    DmsOptions(catalog, own, { own = it })
    if (manufacturer) {
        Text("Товары, предложенные дистрибьютором")
        DmsOptions(partner.offers, other, { other = it })
    }
    // A manufacturer sends MAP with both product ids. A distributor sends OFFER with only own set,
    // because other is never chosen on that side and stays null.
    Button(
        onClick = {
            submit(
                if (manufacturer) DmsAction.MAP else DmsAction.OFFER,
                DmsCommand(partnerId = partner.id, ownProductId = own, partnerProductId = other),
            )
        },
        enabled = !busy && own != null && (!manufacturer || other != null),
    ) { Text(if (manufacturer) "Предложить сопоставление" else "Предложить товар") }
    // Each distributor offer gets a withdraw button, and the offer id travels as ownProductId.
    if (!manufacturer) {
        partner.offers.forEach { offer ->
            TextButton(
                onClick = {
                    submit(
                        DmsAction.WITHDRAW,
                        DmsCommand(partnerId = partner.id, ownProductId = offer.id),
                    )
                },
                enabled = !busy,
            ) { Text("Отозвать · ${offer.name}") }
        }
    }
}
