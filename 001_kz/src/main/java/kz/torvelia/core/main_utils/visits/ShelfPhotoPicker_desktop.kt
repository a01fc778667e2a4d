/*
 * Reuses the profile image picker on desktop, wrapping each picked URI in an offline photo payload
 * for the caller.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.Result
import kz.torvelia.core.operations.OperationOfflinePhotoPayload
import kz.torvelia.core.rememberProfileImagePicker

@Composable
fun rememberShelfPhotoPicker(
    onResult: (Result<OperationOfflinePhotoPayload>?) -> Unit,
): () -> Unit {
    // A null URI reaches onResult as null, and this code never produces a failure Result.
    val callback = remember(onResult) {
        { uri: String? ->
            onResult(uri?.let { Result.success(OperationOfflinePhotoPayload(localUri = it)) })
        }
    }
    val picker = rememberProfileImagePicker(callback)
    return remember(picker) { { picker.pick() } }
}
