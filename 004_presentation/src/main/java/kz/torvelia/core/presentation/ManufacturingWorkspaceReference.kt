/*
 * Lets the workspace lookup be called like a function, passing all three arguments unchanged to
 * api.manufacturingWorkspace and returning its Result untouched.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.ManufacturingWorkspace
import kz.torvelia.core.operations.OptioOperationsApi

internal class ManufacturingWorkspaceReference(
    private val api: OptioOperationsApi,
) {
    suspend operator fun invoke(
        sessionId: String,
        actorUserId: String,
        forSetting: String,
    ): Result<ManufacturingWorkspace> = api.manufacturingWorkspace(sessionId, actorUserId, forSetting)
}
