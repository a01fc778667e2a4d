/*
 * Turns free-form role and management-context strings, which may arrive in English, Russian,
 * Kazakh or Turkish spellings, into display labels in the requested language. Each public function
 * trims the input and normalizes it into a lowercase key. It maps known keys to a ProfileRoleCopy
 * or ProfileContextCopy value, and a private table then picks one of four translations through
 * localized. Unrecognized input comes back trimmed but untranslated, so callers always get some
 * text. The language defaults to OptioStrings.currentLanguage, read at each call.
 */
package kz.torvelia.core.main_utils

import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.utils.model.data.Role

/**
 * Several spellings share one label: "organization_admin" and "админ" both end at Administrator,
 * and "head" ends at Manager. A key listed nowhere leaves through the else branch as the trimmed
 * original, so "Courier" stays "Courier" in every language.
 */
fun localizedProfileRole(value: String?, language: OptioLanguage = OptioStrings.currentLanguage): String {
    val source = value.orEmpty().trim()
    // A missing or blank role is shown as the generic User label rather than as empty text.
    if (source.isBlank()) return localizedRoleCopy(ProfileRoleCopy.User, language)
    // Hyphens and spaces are folded into underscores so variants match the same key
    val key = source.lowercase().replace("-", "_").replace(" ", "_")
    // Matching happens only after the key is lowercased, so "Sales Representative" becomes
    // "sales_representative" and reaches the SalesRepresentative branch.
    val copy = when (key) {
        "owner", "владелец", "sahip", "иесі" -> ProfileRoleCopy.Owner
        "organization_owner", "organisation_owner" -> ProfileRoleCopy.OrganizationOwner
        "platform_owner", "platformowner" -> ProfileRoleCopy.PlatformOwner
        "admin", "administrator", "админ", "администратор", "әкімші" -> ProfileRoleCopy.Administrator
        "organization_admin", "organisation_admin" -> ProfileRoleCopy.Administrator
        "manager", "руководитель", "басшы", "yönetici" -> ProfileRoleCopy.Manager
        "head" -> ProfileRoleCopy.Manager
        "staff", "employee", "сотрудник", "қызметкер", "çalışan", "calisan" -> ProfileRoleCopy.Employee
        "cashier", "кассир", "kasiyer" -> ProfileRoleCopy.Cashier
        "warehouse_manager", "warehouse_keeper", "warehouseman", "warehousekeeper", "storekeeper", "кладовщик", "қоймашы" -> ProfileRoleCopy.Storekeeper
        "accountant", "бухгалтер", "muhasebeci" -> ProfileRoleCopy.Accountant
        "trade_representative", "traderepresentative", "salesrepresentative", "sales_representative", "field_representative", "fieldrepresentative", "торговый_представитель", "сауда_өкілі" -> ProfileRoleCopy.SalesRepresentative
        "expeditor", "экспедитор", "forwarder" -> ProfileRoleCopy.Forwarder
        "driver", "водитель", "жүргізуші", "sürücü" -> ProfileRoleCopy.Driver
        "operator", "оператор", "operatör" -> ProfileRoleCopy.Operator
        "support", "support_agent", "поддержка", "қолдау", "destek" -> ProfileRoleCopy.Support
        else -> return source
    }
    return localizedRoleCopy(copy, language)
}

/** The fixed roles carry Russian names, which localizedProfileRole already knows. */
internal fun Role.displayLabelLocalized(): String = localizedProfileRole(name)

/**
 * Unlike roles, a blank context has no default label: the trimmed empty text is returned, and
 * unknown contexts also pass through unchanged.
 */
fun localizedManagementContext(value: String?, language: OptioLanguage = OptioStrings.currentLanguage): String {
    val source = value.orEmpty().trim()
    if (source.isBlank()) return source
    // This uses the same normalization as roles, so "Retail Outlet" and "retail-outlet" both
    // become "retail_outlet".
    val key = source.lowercase().replace("-", "_").replace(" ", "_")
    val copy = when (key) {
        "retail", "retail_outlet", "торговая_точка", "сауда_нүктесі" -> ProfileContextCopy.RetailOutlet
        "distribution", "distributor", "дистрибуция", "dagitim", "dağıtım" -> ProfileContextCopy.Distribution
        "administration", "әкімшілік", "әкімшілендіру", "администрирование", "yönetim" -> ProfileContextCopy.Administration
        "manufacturing", "manufacturer", "producer", "производство", "производитель", "өндіріс", "üretim" -> ProfileContextCopy.Manufacturing
        else -> return source
    }
    return localizedContextCopy(copy, language)
}

/**
 * When switching is true, the localized context label is put into a progress phrase; for example,
 * "retail" in En gives "Switching to Retail outlet…". Otherwise only a two-way level name is
 * returned: Management for administration and Branch for everything else.
 */
fun localizedManagementSwitchHint(value: String, switching: Boolean, language: OptioLanguage = OptioStrings.currentLanguage): String {
    val label = localizedManagementContext(value, language)
    return if (switching) when (language) {
        OptioLanguage.Ru -> "Переходим в $label…"
        OptioLanguage.Kk -> "$label деңгейіне ауысуда…"
        OptioLanguage.En -> "Switching to $label…"
        OptioLanguage.Tr -> "$label düzeyine geçiliyor…"
    } else if (value.trim().lowercase().replace("-", "_").replace(" ", "_") in setOf("administration", "әкімшілік", "әкімшілендіру", "администрирование", "yönetim")) {
        localized(language, "Управление", "Басқару", "Management", "Yönetim")
    } else {
        localized(language, "Филиал", "Филиал", "Branch", "Şube")
    }
}

/**
 * Exhaustive over ProfileRoleCopy. In Turkish, Manager and Administrator both read "Yönetici".
 */
private fun localizedRoleCopy(copy: ProfileRoleCopy, language: OptioLanguage): String = when (copy) {
    ProfileRoleCopy.User -> localized(language, "Пользователь", "Пайдаланушы", "User", "Kullanıcı")
    ProfileRoleCopy.Owner -> localized(language, "Владелец", "Иесі", "Owner", "Sahip")
    ProfileRoleCopy.PlatformOwner -> localized(language, "Владелец платформы", "Платформа иесі", "Platform owner", "Platform sahibi")
    ProfileRoleCopy.OrganizationOwner -> localized(language, "Владелец организации", "Ұйым иесі", "Organization owner", "Organizasyon sahibi")
    ProfileRoleCopy.Operator -> localized(language, "Оператор", "Оператор", "Operator", "Operatör")
    ProfileRoleCopy.Employee -> localized(language, "Сотрудник", "Қызметкер", "Employee", "Çalışan")
    ProfileRoleCopy.Manager -> localized(language, "Руководитель", "Басшы", "Manager", "Yönetici")
    ProfileRoleCopy.Administrator -> localized(language, "Администратор", "Әкімші", "Administrator", "Yönetici")
    ProfileRoleCopy.Cashier -> localized(language, "Кассир", "Кассир", "Cashier", "Kasiyer")
    ProfileRoleCopy.Storekeeper -> localized(language, "Кладовщик", "Қоймашы", "Storekeeper", "Depo sorumlusu")
    ProfileRoleCopy.Accountant -> localized(language, "Бухгалтер", "Бухгалтер", "Accountant", "Muhasebeci")
    ProfileRoleCopy.SalesRepresentative -> localized(language, "Торговый представитель", "Сауда өкілі", "Sales representative", "Satış temsilcisi")
    ProfileRoleCopy.Forwarder -> localized(language, "Экспедитор", "Экспедитор", "Forwarder", "Sevkiyat görevlisi")
    ProfileRoleCopy.Driver -> localized(language, "Водитель", "Жүргізуші", "Driver", "Sürücü")
    ProfileRoleCopy.Support -> localized(language, "Поддержка", "Қолдау", "Support", "Destek")
}

/**
 * Covers exactly the four contexts that localizedManagementContext recognizes.
 */
private fun localizedContextCopy(copy: ProfileContextCopy, language: OptioLanguage): String = when (copy) {
    ProfileContextCopy.Administration -> localized(language, "Администрирование", "Әкімшілендіру", "Administration", "Yönetim")
    ProfileContextCopy.Distribution -> localized(language, "Дистрибуция", "Дистрибуция", "Distribution", "Dağıtım")
    ProfileContextCopy.RetailOutlet -> localized(language, "Торговая точка", "Сауда нүктесі", "Retail outlet", "Perakende satış noktası")
    ProfileContextCopy.Manufacturing -> localized(language, "Производство", "Өндіріс", "Manufacturing", "Üretim")
}

/**
 * The argument order is fixed as ru, kk, en, tr, and swapping two arguments at a call site shows
 * the wrong language without a compile error. Because this when and the one in
 * localizedManagementSwitchHint cover every OptioLanguage, adding a language breaks compilation
 * until both handle it.
 */
private fun localized(language: OptioLanguage, ru: String, kk: String, en: String, tr: String): String = when (language) {
    OptioLanguage.Ru -> ru
    OptioLanguage.Kk -> kk
    OptioLanguage.En -> en
    OptioLanguage.Tr -> tr
}
