/*
 * Draws an avatar picker: a header with a circular dismiss button, a row of chips that switch
 * between avatar sources, and a body that depends on the chosen source. The chosen source lives in
 * the caller-owned sourceState, so tapping a chip writes it and the when block below redraws the
 * matching body. Picks and gallery requests are not applied here. They go out through onSelect
 * with an index into avatars and through onPickGallery. While busy is true every click target is
 * disabled and a saving line is shown.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.rememberProfileImagePicker
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Holds no state of its own beyond the constructor values. selected is an index into avatars, and
 * a non-null customAvatarUri means a custom photo is in use, which suppresses the preset highlight
 * in both list views.
 */
internal class ProfileAvatarPickerContent(
    private val busy: Boolean,
    private val colors: OptioThemeColors,
    private val avatars: List<DrawableResource>,
    private val customAvatarUri: String?,
    private val onPickGallery: () -> Unit,
    private val onDismiss: () -> Unit,
    private val sourceState: MutableState<ProfileAvatarSource>,
    private val onSelect: (Int) -> Unit,
    private val selected: Int
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "AVATAR".profileLocalized("АВАТАР", "АВАТАР", "AVATAR"),
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // This circular header button is the panel's exit: it calls onDismiss and ignores
                // taps while busy.
                Surface(
                    modifier = Modifier.size(48.dp).clickable(!busy) { onDismiss() },
                    shape = CircleShape,
                    color = colors.cardStrong
                ) {
                    HeaderAvatarPreview(busy = busy, colors = colors)
                }
            }
            // Shown only during a save, alongside the disabled controls, so the user can see why
            // taps do nothing.
            if (busy) {
                Text("Saving selection...".profileLocalized("Сохраняю выбор...", "Таңдау сақталуда...", "Seçim kaydediliyor..."), color = colors.textSecondary, fontSize = 13.sp)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One chip per ProfileAvatarSource entry, in declaration order. A chip shows as
                // selected by equality with the current state value, and tapping it writes that
                // entry back.
                ProfileAvatarSource.entries.forEach { source ->
                    FilterChip(
                        selected = sourceState.value == source,
                        onClick = { sourceState.value = source },
                        label = { ProfileAvatarSourceLabel(source) },
                        enabled = !busy
                    )
                }
            }

            when (sourceState.value) {
                ProfileAvatarSource.Optio -> {
                    // Lays the presets out three per row. chunked(3) leaves a shorter last row
                    // when the count is not a multiple of three, so 7 avatars give rows of 3, 3
                    // and 1.
                    avatars.chunked(3).forEachIndexed { rowIndex, rowAvatars ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The flat index is rebuilt from row and column so that onSelect gets
                            // the position in avatars: row 1, column 2 gives 1 * 3 + 2 = 5, the
                            // sixth avatar.
                            rowAvatars.forEachIndexed { columnIndex, drawableRes ->
                                val index = rowIndex * 3 + columnIndex
                                // The 4 dp accent border marks the selected preset only when no
                                // custom photo is set. Every other preset gets a zero-width
                                // transparent border.
                                Surface(
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(1f)
                                        .clickable(!busy) { onSelect(index) },
                                    shape = CircleShape,
                                    color = colors.cardStrong,
                                    border = BorderStroke(
                                        width = if (index == selected && customAvatarUri == null) 4.dp else 0.dp,
                                        color = if (index == selected && customAvatarUri == null) Color(0xFF4DBCCB) else Color.Transparent
                                    )
                                ) { OptioAvatarPreview(drawableRes) }
                            }
                        }
                    }
                }

                ProfileAvatarSource.Gallery -> {
                    Text(
                        "Choose a photo from your device gallery. It will be saved to your profile."
                            .profileLocalized(
                                "Выбери фото из галереи устройства. Фото будет сохранено в профиле.",
                                "Құрылғы галереясынан фото таңдаңыз. Ол профильде сақталады.",
                                "Cihaz galerisinden bir fotoğraf seçin. Profilinize kaydedilir."
                            ),
                        color = colors.textSecondary,
                        fontSize = 14.sp
                    )
                    // The custom preview card appears only when a custom URI exists. With null,
                    // nothing is drawn between the hint text and the button.
                    customAvatarUri?.let {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            color = colors.cardStrong,
                            border = BorderStroke(1.dp, Color(0xFF4DBCCB).copy(alpha = 0.45f))
                        ) {
                            CustomAvatarPreview(colors = colors)
                        }
                    }
                    // The button only forwards to onPickGallery. This class never writes
                    // customAvatarUri itself, so the preview above changes only when a new value
                    // is passed in.
                    Button(
                        onClick = onPickGallery,
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        enabled = !busy
                    ) {
                        GalleryButtonLabel(busy = busy)
                    }
                }

                ProfileAvatarSource.Backend -> {
                    Text(
                        "Choose one of the available profile avatars."
                            .profileLocalized(
                                "Выберите один из доступных аватаров профиля.",
                                "Қолжетімді профиль аватарларының бірін таңдаңыз.",
                                "Kullanılabilir profil avatarlarından birini seçin."
                            ),
                        color = colors.textSecondary,
                        fontSize = 14.sp
                    )
                    // Only the first three avatars are listed here. The index passed to onSelect
                    // is their position in avatars, so it matches the indices used by the grid
                    // view. With fewer than three avatars, take returns all of them.
                    avatars.take(3).forEachIndexed { index, drawableRes ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(64.dp)
                                .clickable(!busy) { onSelect(index) },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            Image(
                                painter = painterResource(drawableRes),
                                contentDescription = null,
                                modifier = Modifier.size(48.dp).clip(CircleShape)
                            )
                            // The label counts from one, so index 0 reads as avatar 1.
                            Text(
                                text = "Backend avatar ${index + 1}",
                                modifier = Modifier.weight(1f),
                                color = colors.textPrimary,
                                fontWeight = FontWeight.SemiBold
                            )
                            // The check mark follows the same rule as the grid border: it appears
                            // on the selected index only when no custom photo is set.
                            if (index == selected && customAvatarUri == null) {
                                Text("✓", color = Color(0xFF4DBCCB), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}

// The receiver is the English text; the others follow in the order ru, kk, tr.
private fun String.profileLocalized(ru: String, kk: String, tr: String): String = profileLocalized(this, ru, kk, tr)

/**
 * The avatar picker as a dialog for one profile. A preset pick or a gallery photo is saved at once
 * through ProfileAvatarController under the profile's preference key, so the top-bar avatar
 * follows and the choice is kept across restarts; a preset pick is also reported to onSelected.
 */
@Composable
internal fun ProfileAvatarPickerDialog(profile: UserProfile, onSelected: (Int) -> Unit, onDismiss: () -> Unit) {
    val colors = optioColors()
    val key = profile.profileAvatarPreferenceKey()
    val revision by ProfileAvatarController.revision.collectAsState()
    val preference = remember(key, revision) { ProfileAvatarController.load(key) }
    val sourceState = remember { mutableStateOf(ProfileAvatarSource.Optio) }
    var busy by remember { mutableStateOf(false) }
    val picker = rememberProfileImagePicker { uri ->
        if (uri != null) ProfileAvatarController.save(key, preference.copy(customAvatarUri = uri))
        busy = false
    }
    AdaptiveFormContainer(onDismissRequest = onDismiss, busy = busy) {
        Surface(
            modifier = Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = colors.panel,
            border = BorderStroke(1.dp, colors.border),
        ) {
            ProfileAvatarPickerContent(
                busy = busy,
                colors = colors,
                avatars = profileAvatarResources(),
                customAvatarUri = preference.customAvatarUri,
                onPickGallery = { busy = true; picker.pick() },
                onDismiss = onDismiss,
                sourceState = sourceState,
                onSelect = { index ->
                    ProfileAvatarController.save(key, ProfileAvatarPreference(selectedAvatar = index))
                    onSelected(index)
                },
                selected = preference.selectedAvatar,
            ).Content()
        }
    }
}

/** Inside the round close button: a spinner while saving, else the close mark. */
@Composable
private fun HeaderAvatarPreview(busy: Boolean, colors: OptioThemeColors) {
    Box(contentAlignment = Alignment.Center) {
        if (busy) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = colors.accent)
        } else {
            Text("✕", color = colors.textSecondary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun ProfileAvatarSourceLabel(source: ProfileAvatarSource) {
    Text(
        when (source) {
            ProfileAvatarSource.Optio -> "Optio"
            ProfileAvatarSource.Gallery -> "Gallery".profileLocalized("Галерея", "Галерея", "Galeri")
            ProfileAvatarSource.Backend -> "Server".profileLocalized("Сервер", "Сервер", "Sunucu")
        },
    )
}

@Composable
private fun OptioAvatarPreview(drawableRes: DrawableResource) {
    Image(
        painter = painterResource(drawableRes),
        contentDescription = null,
        modifier = Modifier.fillMaxSize().clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun CustomAvatarPreview(colors: OptioThemeColors) {
    Text(
        "A photo from the gallery is in use".profileLocalized("Используется фото из галереи", "Галереядағы фото қолданылуда", "Galeriden bir fotoğraf kullanılıyor"),
        modifier = Modifier.padding(14.dp),
        color = colors.textPrimary,
        fontSize = 13.sp,
    )
}

@Composable
private fun GalleryButtonLabel(busy: Boolean) {
    Text(
        if (busy) "Opening…".profileLocalized("Открываю…", "Ашылуда…", "Açılıyor…")
        else "Choose from gallery".profileLocalized("Выбрать из галереи", "Галереядан таңдау", "Galeriden seç"),
    )
}
