/*
 * The developer sign-in's access probe: listApps reads the organizations the platform serves with
 * the admin token. A refused call throws with "HTTP <status>: <server message>", the form
 * developerConsoleLoginError reads.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.BackendApiException

class PlatformAdminApi(baseUrl: String, adminToken: String) {
    private val api = OptioAuthApi(baseUrl, adminToken)

    suspend fun listApps(): List<OrganizationDto> = api.listOrganizations().getOrElse { error ->
        throw if (error is BackendApiException) IllegalStateException("HTTP ${error.details.statusCode}: ${error.details.message}") else error
    }
}
