/*
 * Declares a save callback for payloads, with a platform-specific remembered factory that reports
 * the saved path or failure.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.Composable
import kz.torvelia.auth.api.ImportCenterFilePayload

fun interface ImportCenterFileExporter {
    fun save(file: ImportCenterFilePayload)
}

