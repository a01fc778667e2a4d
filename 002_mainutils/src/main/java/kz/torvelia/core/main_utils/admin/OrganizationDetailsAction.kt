/*
 * Binds an organization to a details callback as a no-argument action.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.auth.api.OrganizationDto

class OrganizationDetailsAction(private val onDetails: (OrganizationDto) -> Unit, private val organization: OrganizationDto) : () -> Unit {

    override fun invoke() = onDetails(organization)
}
