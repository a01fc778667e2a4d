/*
 * Private pair of organization and user matches; isEmpty holds only when both lists are empty.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.auth.api.OrganizationDto

internal data class PlatformSearchResults(
    val organizations: List<OrganizationDto>,
    val users: List<AdminUserRow>,
) {
    val isEmpty: Boolean get() = organizations.isEmpty() && users.isEmpty()
}
