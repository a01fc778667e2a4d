/*
 * Partitions the admin console sections into four named groups.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.core.i18n.localizedUiText

/**
 * Every AdminSection constant currently appears in exactly one group; a newly added constant
 * belongs to none until it is listed here.
 */
internal enum class ConsoleNavigationGroup(val sections: List<AdminSection>) {
    PLATFORM(listOf(AdminSection.OVERVIEW, AdminSection.USERS, AdminSection.COMPANIES)),
    OPERATIONS(listOf(AdminSection.IMPORT, AdminSection.DISTRIBUTORS, AdminSection.RETAIL, AdminSection.MANUFACTURERS)),
    LEGAL_FORMS(listOf(AdminSection.IP, AdminSection.TOO)),
    SYSTEM(listOf(AdminSection.SETTINGS, AdminSection.BACKEND, AdminSection.JOBS, AdminSection.AUDIT, AdminSection.RELEASES, AdminSection.ALERTS)),
}

internal fun getLocalizedTitle(group: ConsoleNavigationGroup): String = when (group) {
    ConsoleNavigationGroup.PLATFORM -> localizedUiText("Платформа", "Платформа", "Platform", "Platform")
    ConsoleNavigationGroup.OPERATIONS -> localizedUiText("Операции", "Операциялар", "Operations", "Operasyonlar")
    ConsoleNavigationGroup.LEGAL_FORMS -> localizedUiText("Правовые формы", "Құқықтық нысандар", "Legal forms", "Hukuki biçimler")
    ConsoleNavigationGroup.SYSTEM -> localizedUiText("Система", "Жүйе", "System", "Sistem")
}
