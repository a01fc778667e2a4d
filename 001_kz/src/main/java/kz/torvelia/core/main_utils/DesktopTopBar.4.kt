/*
 * Turns a free-text query into a capped, ordered list of global search hits for the desktop top
 * bar. Enabled menu commands are matched first; then branches, warehouses, products,
 * counterparties and recent movement documents are matched from the cached bootstrap data. Each
 * group has its own limit and builds a subtitle from its non-blank fields. Every hit also carries
 * a target menu id taken from the command list, and localized labels from localizedUiText.
 */
package kz.torvelia.core.main_utils

import java.util.Locale
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.utils.model.data.MenuItem

// Builds the global search results from the enabled command items and the cached bootstrap data.
internal fun buildDesktopGlobalSearchResults(
    query: String,
    state: OperationsBootstrapCacheState,
    commandItems: List<MenuItem>,
): List<DesktopGlobalSearchResult> {
    // Trimming and lowercasing with Locale.ROOT gives a stable form. matchesGlobalQuery lowercases
    // each field the same way, so matching ignores case.
    val normalizedQuery = query.trim().lowercase(Locale.ROOT)
    // Queries shorter than two characters after trimming return nothing. For example, " a "
    // becomes "a", which is length 1, so the result is empty.
    if (normalizedQuery.length < 2) {
        return emptyList()
    }

    val result = mutableListOf<DesktopGlobalSearchResult>()

    // Commands go in first, at most 5. Disabled items are skipped, and a command matches on either
    // its title or its id.
    commandItems
        .filter { it.enabled }
        .filter { item -> listOf(item.title, item.id).matchesGlobalQuery(normalizedQuery) }
        .take(5)
        .forEach { item ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Команда", "Команда", "Command", "Komut"),
                item.title,
                localizedUiText("Открыть раздел", "Бөлімді ашу", "Open section", "Bölümü aç"),
                item.id,
                localizedUiText("перейти", "өту", "go", "git"),
            )
        }

    // Without cached data only the command hits can be returned, still under the same cap of 12.
    val data = state.data ?: return result.take(12)

    // At most 4 branches are added. The employee count is always present, so the subtitle is never
    // empty even when city and address are blank.
    data.profile.branches
        .filter { branch -> listOf(branch.name, branch.city, branch.address).matchesGlobalQuery(normalizedQuery) }
        .take(4)
        .forEach { branch ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Филиал", "Филиал", "Branch", "Şube"),
                branch.name,
                listOf(
                    branch.city,
                    branch.address,
                    localizedUiText("сотрудников: {count}", "қызметкерлер: {count}", "employees: {count}", "çalışanlar: {count}", "count" to branch.employeeCount.toString()),
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("mg", "db"),
                localizedUiText("администрирование", "әкімшілендіру", "administration", "yönetim"),
            )
        }

    // At most 4 warehouses are added. The "default" label is an empty string for non-default
    // warehouses, so the blank filter drops it.
    data.profile.warehouses
        .filter { warehouse -> listOf(warehouse.name, warehouse.branchName, warehouse.address).matchesGlobalQuery(normalizedQuery) }
        .take(4)
        .forEach { warehouse ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Склад", "Қойма", "Warehouse", "Depo"),
                warehouse.name,
                listOf(
                    warehouse.branchName,
                    warehouse.address,
                    if (warehouse.isDefault) localizedUiText("основной", "негізгі", "default", "varsayılan") else "",
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("wh", "gm", "db"),
                localizedUiText("склады", "қоймалар", "warehouses", "depolar"),
            )
        }

    // A price that renders as "0 ₸" is filtered out along with blank fields, so products without a
    // price show no price at all.
    data.products
        .filter { product -> listOf(product.name, product.sku, product.barcode, product.taxCategory).matchesGlobalQuery(normalizedQuery) }
        .take(6)
        .forEach { product ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Товар", "Тауар", "Product", "Ürün"),
                product.name,
                listOf(
                    product.sku,
                    product.barcode,
                    product.unit,
                    "${product.salePriceTenge} ₸",
                ).filter { it.isNotBlank() && it != "0 ₸" }.joinToString(" · "),
                commandItems.firstAvailableMenuId("wh", "gm", "or"),
                localizedUiText("товары/склад", "тауарлар/қойма", "products/warehouse", "ürünler/depo"),
            )
        }

    // At most 6 counterparties are added. They can be found by phone or assigned user name, not
    // only by name.
    data.counterparties
        .filter { counterparty -> listOf(counterparty.name, counterparty.phone, counterparty.address, counterparty.branchName, counterparty.assignedUserName).matchesGlobalQuery(normalizedQuery) }
        .take(6)
        .forEach { counterparty ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Контрагент", "Контрагент", "Counterparty", "İş ortağı"),
                counterparty.name,
                listOf(
                    counterparty.branchName,
                    counterparty.phone,
                    counterparty.address,
                    counterparty.assignedUserName,
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("cp", "tp", "or"),
                localizedUiText("контрагенты", "контрагенттер", "counterparties", "iş ortakları"),
            )
        }

    // When a document has no number, its title falls back to the first 8 characters of its id.
    data.recentMovementDocuments
        .filter { document -> listOf(document.number, document.status, document.warehouseName, document.counterpartyName, document.documentDate).matchesGlobalQuery(normalizedQuery) }
        .take(5)
        .forEach { document ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Документ", "Құжат", "Document", "Belge"),
                document.number.ifBlank { document.id.take(8) },
                listOf(
                    document.type,
                    document.status,
                    document.counterpartyName,
                    document.warehouseName,
                    document.documentDate,
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("gm", "or", "dl"),
                localizedUiText("документы", "құжаттар", "documents", "belgeler"),
            )
        }

    // Groups are appended in a fixed order, giving up to 5+4+4+6+6+5 = 30 candidates before this
    // cap keeps the first 12. For example, 5 commands, 4 branches and 4 warehouses make 13, so the
    // last warehouse is dropped and no products or later groups appear.
    return result.take(12)
}

/**
 * A hit needs the query as a substring of any one field. The query must already be lowercase, and
 * blank fields can never match a query of two or more characters.
 */
private fun List<String>.matchesGlobalQuery(query: String): Boolean {
    return any { value -> value.lowercase(Locale.ROOT).contains(query) }
}
