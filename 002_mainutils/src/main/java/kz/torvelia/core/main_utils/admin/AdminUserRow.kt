/*
 * Pairs a user with an organization in one immutable, value-equal row.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.auth.api.UserDto

internal data class AdminUserRow(val user: UserDto, val organization: OrganizationDto) {
    val id: String get() = user.id
}
