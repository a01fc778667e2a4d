/*
 * Turns keys and raw data values into display text in the chosen language. retailUiText does the
 * lookup: it picks the key's template for the language and fills in named placeholders. Every
 * other function maps an incoming string to a RetailUiText key and passes it to retailUiText. A
 * value a mapper does not recognise is returned unchanged, so unknown data still shows as its raw
 * text. The language defaults to OptioStrings.currentLanguage, which is read on each call.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings

/**
 * The language parameter has a default and comes before the vararg, so a caller relying on the
 * default must pass args by name; otherwise the first Pair is matched to language and the
 * call fails to compile.
 */
fun retailUiText(
    key: RetailUiText,
    language: OptioLanguage = OptioStrings.currentLanguage,
    vararg args: Pair<String, Any?>,
): String {
    // The when is an expression with no else, so every language constant needs a branch and a new
    // language will not compile until a template is chosen here.
    val template = when (language) {
        OptioLanguage.Ru -> key.ru
        OptioLanguage.Kk -> key.kk
        OptioLanguage.En -> key.en
        OptioLanguage.Tr -> key.tr
    }
    // Each pair replaces every "{name}" in turn, and a null value becomes an empty string;
    // placeholders with no pair stay literal, e.g. "{n} of {total}" with n to 2 and total to 5
    // gives "2 of 5".
    return args.fold(template) { acc, (name, value) ->
        acc.replace("{$name}", value?.toString().orEmpty())
    }
}

fun retailFilterValueLabel(
    value: String,
    language: OptioLanguage = OptioStrings.currentLanguage,
): String {
    // Matching is exact against the Russian filter values, so a different case or extra spaces
    // fall through to else and the value is shown as given.
    return when (value) {
        "Все категории" -> retailUiText(RetailUiText.AllCategories, language)
        "Без категории" -> retailUiText(RetailUiText.NoCategory, language)
        "Все дни" -> retailUiText(RetailUiText.AllDays, language)
        "Сегодня" -> retailUiText(RetailUiText.Today, language)
        "Все" -> retailUiText(RetailUiText.All, language)
        "Активные" -> retailUiText(RetailUiText.Active, language)
        "Все оплаты" -> retailUiText(RetailUiText.AllPayments, language)
        "В продаже" -> retailUiText(RetailUiText.OnSale, language)
        "Низкий остаток" -> retailUiText(RetailUiText.LowStock, language)
        "Нет остатка" -> retailUiText(RetailUiText.NoStock, language)
        "Заблокированные" -> retailUiText(RetailUiText.Blocked, language)
        else -> value
    }
}

fun retailSupplierFilterLabel(
    value: String,
    language: OptioLanguage = OptioStrings.currentLanguage,
): String {
    return when (value) {
        "Все контакты" -> retailUiText(RetailUiText.AllContacts, language)
        "С email" -> retailUiText(RetailUiText.WithEmail, language)
        "С телефоном" -> retailUiText(RetailUiText.WithPhone, language)
        "Без контактов" -> retailUiText(RetailUiText.WithoutContacts, language)
        "Активные" -> retailUiText(RetailUiText.Active, language)
        "Заблокированные" -> retailUiText(RetailUiText.Blocked, language)
        "Все статусы" -> retailUiText(RetailUiText.AllStatuses, language)
        else -> value
    }
}

fun retailEmployeeRoleLabel(
    role: String,
    language: OptioLanguage = OptioStrings.currentLanguage,
): String {
    // Trimming and lowercasing let " Кассир " match, but the else branch returns the original
    // role, not the normalised one.
    return when (role.trim().lowercase()) {
        "директор" -> retailUiText(RetailUiText.RoleDirector, language)
        "администратор" -> retailUiText(RetailUiText.RoleAdministrator, language)
        "оператор" -> retailUiText(RetailUiText.RoleOperator, language)
        "кассир" -> retailUiText(RetailUiText.RoleCashier, language)
        "старший кассир" -> retailUiText(RetailUiText.RoleSeniorCashier, language)
        "товаровед" -> retailUiText(RetailUiText.RoleMerchandiser, language)
        else -> role
    }
}

fun retailPermissionLabel(
    key: String,
    language: OptioLanguage = OptioStrings.currentLanguage,
): String {
    // The else branch returns the raw permission key from the function, so only the listed keys
    // reach the lookup below.
    val textKey = when (key) {
        "suppliers.view" -> RetailUiText.PermissionSuppliersView
        "suppliers.manage" -> RetailUiText.PermissionSuppliersManage
        "employees.manage" -> RetailUiText.PermissionEmployeesManage
        "integrations.manage" -> RetailUiText.PermissionIntegrationsManage
        "settings.manage" -> RetailUiText.PermissionSettingsManage
        "reports.view" -> RetailUiText.PermissionReportsView
        "dashboard.view" -> RetailUiText.PermissionDashboard
        "inventory.view" -> RetailUiText.PermissionInventoryView
        "inventory.manage" -> RetailUiText.PermissionInventoryManage
        "movement.view" -> RetailUiText.PermissionMovementView
        "movement.create" -> RetailUiText.PermissionMovementCreate
        "sales.view" -> RetailUiText.PermissionSalesView
        "sales.create" -> RetailUiText.PermissionSalesCreate
        else -> return key
    }
    return retailUiText(textKey, language)
}

fun retailMovementTypeLabel(
    type: String,
    language: OptioLanguage = OptioStrings.currentLanguage,
): String {
    // Type codes are matched case-sensitively, unlike statuses below.
    val textKey = when (type) {
        "GOODS_IN" -> RetailUiText.MovementGoodsIn
        "GOODS_RETURN_IN" -> RetailUiText.MovementSupplierReturn
        "GOODS_RETURN_OUT" -> RetailUiText.MovementCustomerReturn
        "WRITE_OFF" -> RetailUiText.MovementWriteOff
        "INVENTORY" -> RetailUiText.MovementInventory
        "INTERNAL_TRANSFER" -> RetailUiText.MovementTransfer
        "INITIAL_BALANCE" -> RetailUiText.MovementOpeningBalance
        else -> return type
    }
    return retailUiText(textKey, language)
}

fun retailMovementStatusLabel(
    status: String,
    language: OptioLanguage = OptioStrings.currentLanguage,
): String {
    // Uppercasing lets "pending_sync" match; QUEUED and PENDING_SYNC share one queued label.
    val textKey = when (status.uppercase()) {
        "COMPLETED" -> RetailUiText.MovementStatusCompleted
        "ACCEPTED" -> RetailUiText.MovementStatusAccepted
        "DRAFT" -> RetailUiText.MovementStatusDraft
        "QUEUED", "PENDING_SYNC" -> RetailUiText.MovementStatusQueued
        else -> return status
    }
    return retailUiText(textKey, language)
}
