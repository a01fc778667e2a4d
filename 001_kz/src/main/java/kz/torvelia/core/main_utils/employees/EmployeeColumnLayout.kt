/*
 * Describes one employee table column: its title, optional partner sort column and relative
 * weight.
 */
package kz.torvelia.core.main_utils.employees

import kz.torvelia.core.main_utils.partners.PartnerTableColumn

internal data class EmployeeColumnLayout(
    val title: String,
    val sortColumn: PartnerTableColumn?,
    val weight: Float
)
