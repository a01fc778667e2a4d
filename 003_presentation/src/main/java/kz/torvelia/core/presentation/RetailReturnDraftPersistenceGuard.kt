/*
 * Tracks whether the last draft save failed, and before dismissal retries the save only when
 * unsaved changes remain.
 */
package kz.torvelia.core.presentation

class RetailReturnDraftPersistenceGuard {
    var hasUnsavedChanges: Boolean = false
        private set

    fun recordSaveResult(saved: Boolean): Boolean {
        hasUnsavedChanges = !saved
        return saved
    }

    fun ensureSavedBeforeDismiss(retrySave: () -> Boolean): Boolean {
        if (!hasUnsavedChanges) return true
        return recordSaveResult(retrySave())
    }
}
