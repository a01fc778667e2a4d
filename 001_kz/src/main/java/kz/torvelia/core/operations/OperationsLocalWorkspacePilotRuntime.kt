/*
 * Gates the local workspace pilot behind a runtime flag that is re-read on every access. It logs
 * the flag's value once and lazily builds one cached owner around a local workspace repository.
 * ownerOrNull returns null whenever the flag is off, even if an owner was cached earlier.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.createLocalWorkspaceRepositoryOrNull
import kz.torvelia.core.isLocalDbWorkspacePilotEnabled

/**
 * Runtime switch for the local workspace pilot; the owner is created lazily once the flag is on.
 */
object OperationsLocalWorkspacePilotRuntime {
    private var startupLogged = false
    private var owner: OperationsLocalWorkspacePilotOwner? = null

    val enabled: Boolean
        get() = isLocalDbWorkspacePilotEnabled()

    fun logStartupOnce() {
        if (startupLogged) return
        startupLogged = true
        println("local_db_workspace_pilot_enabled=$enabled")
    }

    /**
     * Creates the repository and owner only after the runtime flag is on. A null repository
     * leaves the owner unset, so a later call tries again.
     */
    fun ownerOrNull(): OperationsLocalWorkspacePilotOwner? {
        if (!enabled) return null
        // A cached owner is reused without asking for a new repository; only a non-null repository
        // result is wrapped and cached.
        return owner ?: createLocalWorkspaceRepositoryOrNull()
            ?.let(::OperationsLocalWorkspacePilotOwner)
            ?.also { owner = it }
    }
}
