/*
 * Partitions the admin console sections into four named groups.
 */
package kz.torvelia.core.main_utils.admin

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
