/*
 * Holds one organization row; every field but id, code, name and kind has a default, so callers
 * set only what they know.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.i18n.localizedUiText

/**
 * By default the login policy is off, both window minutes are null, and allowed days hold all
 * seven values, 1 through 7.
 */
internal data class OrganizationAdminRow(
    val id: String,
    val code: String,
    val name: String,
    val phone: String = "",
    val email: String = "",
    val status: String = "Активный",
    val kind: OrganizationKind,
    val branchId: String = "",
    val city: String = "",
    val address: String = "",
    val timeZoneId: String = "Asia/Almaty",
    val timeZoneLabel: String = localizedUiText(
        "(+05:00) Алматы",
        "(+05:00) Алматы",
        "(+05:00) Almaty",
        "(+05:00) Almatı",
    ),
    val loginPolicyEnabled: Boolean = false,
    val loginWindowStartMinute: Int? = null,
    val loginWindowEndMinute: Int? = null,
    val loginAllowedDays: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7),
    val createdAt: Long = 0L,
)
