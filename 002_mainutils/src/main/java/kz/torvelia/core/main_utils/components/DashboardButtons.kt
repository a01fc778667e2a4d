/*
 * Builds the dashboard's action buttons in two forms: as items appended to a lazy list, and as
 * composables emitted directly into the caller's layout. Both forms take the same inputs and emit
 * the same order of buttons. That order is sign-in history, then the businesses and customize
 * buttons gated by the two permission flags, then a disabled balance read-out, then the
 * more-options menu. The caller owns the menu's open state, reads it through menuExpanded and
 * receives every change through setMenuExpanded. Menu actions reach onMenuItemClick as string
 * keys.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import kz.torvelia.core.i18n.localizedUiText

/**
 * Each button becomes its own lazy item, so only buttons whose flags are true take a slot; with
 * both flags false the list gains three items.
 */
fun LazyListScope.dashboardButtons(
    onMenuItemClick: (String) -> Unit,
    onLoginHistoryClick: () -> Unit,
    balanceTenge: Long,
    canManageOrganizations: Boolean,
    canConfigureDashboard: Boolean,
    menuExpanded: Boolean,
    setMenuExpanded: (Boolean) -> Unit
) {
    item {
        CustomOutlinedButton(
            text = localizedUiText(
                ru = "История входов",
                kk = "Кіру тарихы",
                en = "Sign-in history",
                tr = "Giriş geçmişi"
            ),
            onClick = onLoginHistoryClick
        )
    }
    // The click sends a fixed string key rather than the shown label, so the handler matches the
    // same key whatever language is displayed.
    if (canManageOrganizations) {
        item {
            CustomOutlinedButton(
                text = localizedUiText(
                    ru = "ИП/ТОО",
                    kk = "ЖК/ЖШС",
                    en = "Businesses",
                    tr = "İşletmeler"
                ),
                onClick = { onMenuItemClick("Управление ИП/ТОО") }
            )
        }
    }
    if (canConfigureDashboard) {
        item {
            CustomOutlinedButton(
                text = localizedUiText(
                    ru = "Настроить",
                    kk = "Баптау",
                    en = "Customize",
                    tr = "Özelleştir"
                ),
                onClick = { onMenuItemClick("Создать") }
            )
        }
    }
    // A no-op click with enabled false makes this a read-out only; balanceTenge 1234567 is shown
    // as "1 234 567 ₸" in place of {amount}.
    item {
        CustomOutlinedButton(
            text = localizedUiText(
                ru = "Баланс: {amount}",
                kk = "Баланс: {amount}",
                en = "Balance: {amount}",
                tr = "Bakiye: {amount}",
                "amount" to formatTenge(balanceTenge) + " ₸"
            ),
            onClick = {},
            enabled = false
        )
    }
    // The toggle flips the caller-held flag, and an item pick closes the menu before forwarding
    // the item, so the menu is already closed when the handler runs.
    item {
        MoreOptionsButton(
            menuExpanded = menuExpanded,
            onMenuToggle = { setMenuExpanded(!menuExpanded) },
            onDismissMenu = { setMenuExpanded(false) },
            onMenuItemClick = { item ->
                setMenuExpanded(false)
                onMenuItemClick(item)
            }
        )
    }
}

/**
 * Emits the same gated buttons in the same order as dashboardButtons, but into a plain composable
 * context, so the caller's layout decides how they are arranged.
 */
@Composable
fun DashboardButtonsColumn(
    onMenuItemClick: (String) -> Unit,
    onLoginHistoryClick: () -> Unit,
    balanceTenge: Long,
    canManageOrganizations: Boolean,
    canConfigureDashboard: Boolean,
    menuExpanded: Boolean,
    setMenuExpanded: (Boolean) -> Unit
) {
    CustomOutlinedButton(
        text = localizedUiText(
            ru = "История входов",
            kk = "Кіру тарихы",
            en = "Sign-in history",
            tr = "Giriş geçmişi"
        ),
        onClick = onLoginHistoryClick
    )
    if (canManageOrganizations) {
        CustomOutlinedButton(
            text = localizedUiText(
                ru = "ИП/ТОО",
                kk = "ЖК/ЖШС",
                en = "Businesses",
                tr = "İşletmeler"
            ),
            onClick = { onMenuItemClick("Управление ИП/ТОО") }
        )
    }
    if (canConfigureDashboard) {
        CustomOutlinedButton(
            text = localizedUiText(
                ru = "Настроить",
                kk = "Баптау",
                en = "Customize",
                tr = "Özelleştir"
            ),
            onClick = { onMenuItemClick("Создать") },
            true
        )
    }
    // formatTenge only regroups digits from the right, so 1000 becomes "1 000 ₸" and 999 stays
    // "999 ₸".
    CustomOutlinedButton(
        text = localizedUiText(
            ru = "Баланс: {amount}",
            kk = "Баланс: {amount}",
            en = "Balance: {amount}",
            tr = "Bakiye: {amount}",
            "amount" to formatTenge(balanceTenge) + " ₸"
        ),
        onClick = {},
        enabled = false
    )
    // Both the open flag and its changes go through the caller, so the menu stays open only while
    // the caller keeps menuExpanded true.
    MoreOptionsButton(
        menuExpanded = menuExpanded,
        onMenuToggle = { setMenuExpanded(!menuExpanded) },
        onDismissMenu = { setMenuExpanded(false) },
        onMenuItemClick = { item ->
            setMenuExpanded(false)
            onMenuItemClick(item)
        }
    )
}

// Groups the digits in threes from the right, separated by spaces; a minus sign stays before them.
internal fun formatTenge(value: Long): String = (if (value < 0) "-" else "") + value.toString().removePrefix("-").reversed().chunked(3).joinToString(" ").reversed()
