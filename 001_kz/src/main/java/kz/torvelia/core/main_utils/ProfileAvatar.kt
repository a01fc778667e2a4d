/*
 * Draws a clickable round avatar for a user profile, choosing a bundled drawable and an image
 * address from the profile first and from a per-profile stored preference otherwise. It watches
 * ProfileAvatarController's revision so a save reloads the preference, then passes both choices to
 * PlatformProfileAvatarImage.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import kz.torvelia.core.PlatformProfileAvatarImage
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile

import garnolio.common.core.generated.resources.Res
import garnolio.common.core.generated.resources.profile_avatar_1
import garnolio.common.core.generated.resources.profile_avatar_2
import garnolio.common.core.generated.resources.profile_avatar_3
import garnolio.common.core.generated.resources.profile_avatar_4
import garnolio.common.core.generated.resources.profile_avatar_5
import garnolio.common.core.generated.resources.profile_avatar_6

import org.jetbrains.compose.resources.DrawableResource

@Composable
fun ProfileAvatar(profile: UserProfile, onProfileClick: () -> Unit) {
    val colors = optioColors()
    // Recomposes this avatar on every saved preference, even one under another key.
    val preferenceRevision by ProfileAvatarController.revision.collectAsState()
    val preferenceKey = profile.profileAvatarPreferenceKey()
    // Keyed on the revision as well, so a save reloads from the store instead of reusing the
    // cached preference.
    val preference = remember(preferenceKey, preferenceRevision) {
        ProfileAvatarController.load(preferenceKey)
    }
    val avatarResources = remember { profileAvatarResources() }
    val selectedApiAvatar = profile.avatarId.toProfileAvatarIndex()
    // The profile's avatar id wins over the stored choice, and coerceIn clamps a stored index of 9
    // to 5 and -1 to 0.
    val fallbackAvatar = avatarResources[(selectedApiAvatar ?: preference.selectedAvatar).coerceIn(avatarResources.indices)]
    // A nonblank profile URL wins; otherwise the stored custom URI is used, or an empty string
    // when there is none.
    val customUri = profile.avatarUrl.ifBlank { preference.customAvatarUri.orEmpty() }

    Surface(
        modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .clickable(onClick = onProfileClick),
        shape = CircleShape,
        color = colors.cardStrong,
        border = BorderStroke(1.dp, colors.borderStrong.copy(alpha = 0.7f))
    ) {
        Box(contentAlignment = Alignment.Center) {
            PlatformProfileAvatarImage(
                fallback = fallbackAvatar,
                imageUri = customUri,
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
            )
        }
    }
}

/**
 * Joins organization id, phone and username with bars, with nulls as empty, so org 7, no phone and
 * user bob give 7||bob.
 */
fun UserProfile.profileAvatarPreferenceKey(): String =
    listOf(organizationId.orEmpty(), phone.orEmpty(), username.orEmpty())
        .joinToString(separator = "|")
        .ifBlank { "default" }

fun profileAvatarResources(): List<DrawableResource> = listOf(
    Res.drawable.profile_avatar_1,
    Res.drawable.profile_avatar_2,
    Res.drawable.profile_avatar_3,
    Res.drawable.profile_avatar_4,
    Res.drawable.profile_avatar_5,
    Res.drawable.profile_avatar_6
)

// Maps a one-based "optio_avatar_N" id to a zero-based index into the bundled avatars.
fun String.toProfileAvatarIndex(): Int? {
    // For optio_avatar_3 the id is 3 and the index is 2; a bare 4 with no prefix still parses.
    val id = removePrefix("optio_avatar_").toIntOrNull() ?: return null
    // Ids outside 1 to 6 give null.
    return (id - 1).takeIf { it in profileAvatarResources().indices }
}
