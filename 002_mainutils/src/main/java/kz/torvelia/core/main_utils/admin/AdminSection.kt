/*
 * Enumerates the admin console sections; declaration order fixes each constant's ordinal.
 */
package kz.torvelia.core.main_utils.admin

internal enum class AdminSection { OVERVIEW, USERS, COMPANIES, IMPORT, IP, TOO, SETTINGS, BACKEND, JOBS, AUDIT, RELEASES, ALERTS, DISTRIBUTORS, RETAIL, MANUFACTURERS }
