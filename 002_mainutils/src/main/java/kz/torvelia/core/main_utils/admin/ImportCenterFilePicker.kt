/*
 * Declares an open callback, with a platform-specific remembered factory reporting a payload, a
 * failure, or null.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.Composable
import kz.torvelia.auth.api.ImportCenterFilePayload

fun interface ImportCenterFilePicker {
    fun open()
}

