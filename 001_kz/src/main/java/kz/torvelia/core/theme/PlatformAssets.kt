/*
 * recommendedIcon finds the AppIconOption whose storageId equals recommendedIconId on every read,
 * and throws if none matches.
 */
package kz.torvelia.core.theme

import kz.torvelia.core.main_utils.AppIconOption

data class PlatformAssets(
    val sourceLogo: String,
    val recommendedIconId: String,
) {
    val recommendedIcon: AppIconOption
        get() = AppIconOption.entries.first { it.storageId == recommendedIconId }
}
