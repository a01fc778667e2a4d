/*
 * The profile screen the top bar's avatar opens. The left column holds the identity card (avatar,
 * name, role, organization), the personal, settings and security panels, the last sign-ins and the
 * sign-out button; the right column shows the section the panels open: personal data with the
 * birth date, permissions, security and app update, or About. Settings rows open the appearance,
 * language and app icon dialogs; the avatar opens the avatar picker; the security row opens the
 * sign-in history. A birth date or preset avatar is kept on this device and written to the profile
 * on the server; a language choice goes through ProfileLanguageSync.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kz.torvelia.core.PlatformProfileAvatarImage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.canonicalProfileLanguageCode
import kz.torvelia.core.main_utils.main.LoginHistoryDialog
import kz.torvelia.core.main_utils.main.LoginHistoryPreviewCard
import kz.torvelia.core.main_utils.main.rememberLoginHistoryState
import kz.torvelia.core.openNetworkInspector
import kz.torvelia.core.openUrl
import kz.torvelia.core.operations.OperationUpdateMyProfileRequest
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.platformClientBuild
import kz.torvelia.core.platformClientVersion
import kz.torvelia.core.theme.currentDeviceAppearance
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.core.utils.openLink.GitHubLink

/**
 * All screen state lives in remembered vars. section picks what the right column shows, and dialog
 * picks which one dialog is drawn after the layout. The server profile, the workspace branch and
 * the appearance are collected from StateFlows, so the screen redraws when any of them changes.
 */
@Composable
fun DesktopProfileScreen(
    profile: UserProfile,
    onBack: () -> Unit,
    onSignOut: () -> Unit,
    onOpenNotifications: () -> Unit,
) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    // Created once and kept across recompositions; only saveProfile calls it.
    val api = remember { OptioOperationsApi() }
    val serverProfile by ProfileLanguageSync.profile.collectAsState()
    // The branch the session is in now (a top-bar switch moves it), the sign-in one until the workspace names it.
    val workspace by OperationsBootstrapCache.state.collectAsState()
    // Example: if the bootstrap data has activeBranchId "b2" and its branch list holds b1 and b2,
    // b2's name is shown. If there is no data yet, or no branch has that id, the sign-in profile's
    // branchName is used instead.
    val branchName = workspace.data?.let { data -> data.profile.branches.firstOrNull { it.id == data.activeBranchId }?.name } ?: profile.branchName
    val appearance by currentDeviceAppearance().snapshot.collectAsState()
    val history = rememberLoginHistoryState()
    val personalKey = profile.profileAvatarPreferenceKey()
    var section by remember { mutableStateOf(ProfileSection.Personal) }
    var birthDate by remember(personalKey) { mutableStateOf(ProfilePersonalPreferenceStore.loadBirthDate(personalKey).orEmpty()) }
    var saveError by remember { mutableStateOf<String?>(null) }
    var dialog by remember { mutableStateOf<ProfileDialog?>(null) }
    var iconBusy by remember { mutableStateOf(false) }
    var iconError by remember { mutableStateOf<String?>(null) }
    // Read once here, then read again only inside the apply callback of the app icon dialog.
    var icon by remember { mutableStateOf(AppIconController.current()) }

    // Kept on this device at once; the server copy follows, and a failure is shown.
    fun saveProfile(request: OperationUpdateMyProfileRequest) {
        // Clearing the error first means a message from an earlier failed save does not stay on
        // screen during a retry.
        saveError = null
        scope.launch {
            // On success, the returned profile goes to ProfileLanguageSync.updated, which feeds
            // serverProfile, so the email and language rows show the server's values. On failure,
            // the exception's message is shown, or a localized fallback if it has none.
            api.updateMyProfile(request)
                .onSuccess { ProfileLanguageSync.updated(it) }
                .onFailure { saveError = it.message ?: profileLocalized("Could not save the profile", "Не удалось сохранить профиль", "Профиль сақталмады", "Profil kaydedilemedi") }
        }
    }

    // The left column has a fixed width of 420 dp, and the right column takes the rest through
    // weight(1f). Each column scrolls on its own.
    Row(
        modifier = Modifier.fillMaxSize().background(colors.appBackground).padding(20.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Column(
            modifier = Modifier.width(420.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("←", color = colors.accent) }
                Text(profileLocalized("Profile", "Профиль", "Профиль", "Profil"), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = colors.textPrimary)
            }
            ProfilePanel {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    // Tapping the large avatar opens the avatar picker dialog.
                    ProfileLargeAvatar(profile) { dialog = ProfileDialog.Avatar }
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // A null or blank username shows the localized word "User".
                        Text(profile.username.orEmpty().ifBlank { profileLocalized("User", "Пользователь", "Пайдаланушы", "Kullanıcı") }, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                        Surface(shape = RoundedCornerShape(8.dp), color = colors.accentSoft) { ProfileIdentityRoleText(profile, colors) }
                        // listOfNotNull drops a missing phone or branch. So with no phone only the
                        // branch name shows, with no " · " separator.
                        Text(listOfNotNull(profile.phone?.let(::formatAccountPhone), branchName).joinToString(" · "), fontSize = 12.sp, color = colors.textSecondary)
                    }
                }
            }
            ProfilePanel {
                DesktopPersonalProfileContent(
                    onPersonalClick = { section = ProfileSection.Personal },
                    onAboutClick = { section = ProfileSection.About },
                )
            }
            ProfilePanel {
                DesktopSettingsProfileContent(
                    onNotificationsClick = onOpenNotifications,
                    themeMode = "${profileBrandThemeName(appearance.savedBrandId)} · ${appearance.mode.localizedProfileTheme()}",
                    onThemeClick = { dialog = ProfileDialog.Appearance },
                    language = OptioStrings.displayName(OptioStrings.currentLanguage),
                    onLanguageClick = { dialog = ProfileDialog.Language },
                    onAppIconClick = { dialog = ProfileDialog.AppIcon },
                )
            }
            ProfilePanel {
                DesktopSecurityProfileContent(
                    onSecurityClick = { section = ProfileSection.Security; dialog = ProfileDialog.History },
                    onPermissionsClick = { section = ProfileSection.Permissions },
                    onUpdateClick = { section = ProfileSection.Security },
                    onNetworkClick = { openNetworkInspector() },
                )
            }
            // Signing out is left entirely to the caller's onSignOut.
            OutlinedButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth()) { ProfileLogoutButtonContent(colors) }
        }
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            ProfilePanel {
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Main shows the same content as Personal, and Notifications shows the same
                    // content as Security.
                    when (section) {
                        ProfileSection.Personal, ProfileSection.Main -> {
                            ProfileSectionTitle(profileText(ProfileText.PersonalTitle))
                            ProfileInfoRow(profileLocalized("Name", "Имя", "Аты", "Ad"), profile.username.orEmpty())
                            ProfileInfoRow(profileLocalized("Phone", "Телефон", "Телефон", "Telefon"), formatAccountPhone(profile.phone.orEmpty()))
                            // The server's email is preferred; when it is blank or not loaded yet,
                            // the sign-in profile's email is shown.
                            ProfileInfoRow(profileLocalized("Email", "Эл. почта", "Эл. пошта", "E-posta"), serverProfile?.email.orEmpty().ifBlank { profile.email.orEmpty() })
                            ProfileInfoRow(profileLocalized("Branch", "Филиал", "Филиал", "Şube"), branchName.orEmpty())
                            // Shows the server's preferred language in its canonical code form, or
                            // an empty value until the server profile is known.
                            ProfileInfoRow(
                                profileLocalized("Profile language", "Язык профиля", "Профиль тілі", "Profil dili"),
                                serverProfile?.preferredLanguage?.let(::canonicalProfileLanguageCode).orEmpty(),
                            )
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // weight(1f) lets the info row fill the width, which keeps the
                                // Change button at the row's end.
                                ProfileInfoRow(
                                    profileLocalized("Birth date", "Дата рождения", "Туған күні", "Doğum tarihi"),
                                    birthDate.ifBlank { profileLocalized("Not specified", "Не указана", "Көрсетілмеген", "Belirtilmedi") },
                                    Modifier.weight(1f),
                                )
                                TextButton(onClick = { dialog = ProfileDialog.BirthDate }) {
                                    Text(profileLocalized("Change", "Изменить", "Өзгерту", "Değiştir"), color = colors.accent)
                                }
                            }
                            // saveError is screen-level state but is drawn only here. A failed
                            // avatar or birth-date save therefore shows up in the Personal section
                            // and stays until the next save attempt.
                            saveError?.let { Text(it, color = colors.danger, fontSize = 13.sp) }
                        }
                        ProfileSection.Permissions -> {
                            ProfileSectionTitle(profileText(ProfileText.PermissionsTitle))
                            // An empty permissions list reads as the role's full access. Otherwise
                            // the permissions are listed alphabetically: for ["orders.edit",
                            // "catalog.view"], catalog.view comes first.
                            if (profile.permissions.isEmpty()) Text(profileLocalized("Full access of the role", "Полный доступ роли", "Рөлдің толық қолжетімділігі", "Rolün tam erişimi"), color = colors.textSecondary)
                            profile.permissions.sorted().forEach { Text("• $it", fontSize = 13.sp, color = colors.textSecondary) }
                        }
                        ProfileSection.Security, ProfileSection.Notifications -> {
                            ProfileSectionTitle(profileLocalized("Security and sign-in", "Безопасность и вход", "Қауіпсіздік және кіру", "Güvenlik ve giriş"))
                            ProfileInfoRow(profileText(ProfileText.UpdateTitle), "${platformClientVersion()} (${platformClientBuild()})")
                            // history is remembered once at the top of the screen, so this preview
                            // card and the history dialog share the same state.
                            LoginHistoryPreviewCard(history)
                            TextButton(onClick = { dialog = ProfileDialog.History }) {
                                Text(profileLocalized("All sign-ins", "Все входы", "Барлық кірулер", "Tüm girişler"), color = colors.accent)
                            }
                        }
                        ProfileSection.About -> {
                            ProfileSectionTitle(profileText(ProfileText.About))
                            ProfileInfoRow("Optio", "${platformClientVersion()} (${platformClientBuild()})")
                            // A null companyTag shows as an empty value.
                            ProfileInfoRow(profileLocalized("Organization", "Организация", "Ұйым", "Kuruluş"), profile.companyTag.orEmpty())
                            ProfileInfoRow(profileLocalized("Module", "Модуль", "Модуль", "Modül"), localizedManagementContext(profile.module))
                            GitHubLink(onClick = { openUrl("https://github.com/sampledev") })
                        }
                    }
                }
            }
        }
    }

    // Drawn after the Row, so the chosen dialog appears over the screen; null draws nothing.
    when (dialog) {
        ProfileDialog.Appearance -> ProfileAppearanceDialog(onDismiss = { dialog = null })
        // Choosing a language only passes the code to ProfileLanguageSync.choose. The dialog
        // closes only through onDismiss.
        ProfileDialog.Language -> ProfileLanguageDialog(
            selected = OptioStrings.displayCode(),
            onSelected = { ProfileLanguageSync.choose(it) },
            onDismiss = { dialog = null },
        )
        // The old error is cleared and busy is set before the icon is applied. In the callback,
        // the current icon is read back, so the shown selection matches what is really set, even
        // when the change failed. A null reason closes the dialog; a non-null reason stays shown
        // as the error.
        ProfileDialog.AppIcon -> ProfileAppIconDialog(
            selected = icon,
            supported = AppIconController.isSupported(),
            busy = iconBusy,
            error = iconError,
            onSelect = { selected ->
                iconError = null
                iconBusy = true
                AppIconController.apply(selected) { reason ->
                    icon = AppIconController.current()
                    iconError = reason
                    iconBusy = false
                    if (reason == null) dialog = null
                }
            },
            onDismiss = { dialog = null },
        )
        // The picker's index starts at 0, while the stored id starts at 1: index 0 is sent as
        // "optio_avatar_1". Only the server profile is updated here.
        ProfileDialog.Avatar -> ProfileAvatarPickerDialog(
            profile = profile,
            onSelected = { index -> saveProfile(OperationUpdateMyProfileRequest(avatarId = "optio_avatar_${index + 1}")) },
            onDismiss = { dialog = null },
        )
        // The date is set in state, then saved on this device, then sent to the server. In that
        // order, the local copy stays even if the server save fails.
        ProfileDialog.BirthDate -> ProfileBirthDatePickerDialog(
            initial = birthDate,
            onSelected = { date ->
                birthDate = date
                ProfilePersonalPreferenceStore.saveBirthDate(personalKey, date)
                saveProfile(OperationUpdateMyProfileRequest(birthDate = date))
            },
            onDismiss = { dialog = null },
        )
        ProfileDialog.History -> LoginHistoryDialog(history, onDismiss = { dialog = null })
        null -> Unit
    }
}

/** The dialogs the profile screen opens, one at a time. */
private enum class ProfileDialog { Appearance, Language, AppIcon, Avatar, BirthDate, History }

/**
 * A full-width card with 14 dp corners and a 1 dp border. The content runs in a Column, so callers
 * get ColumnScope.
 */
@Composable
private fun ProfilePanel(content: @Composable ColumnScope.() -> Unit) {
    val colors = optioColors()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border),
    ) {
        Column(content = content)
    }
}

@Composable
private fun ProfileSectionTitle(text: String) {
    Text(text, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = optioColors().textPrimary)
}

/**
 * The label has a fixed width of 160 dp, so values line up in one column across rows. The modifier
 * lets the birth-date row give the row a weight.
 */
@Composable
private fun ProfileInfoRow(label: String, value: String, modifier: Modifier = Modifier) {
    val colors = optioColors()
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(label, modifier = Modifier.width(160.dp), fontSize = 13.sp, color = colors.textSecondary)
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
    }
}

/** The profile's avatar, large, with the same choice as the top bar's ProfileAvatar. */
@Composable
private fun ProfileLargeAvatar(profile: UserProfile, onClick: () -> Unit) {
    val revision by ProfileAvatarController.revision.collectAsState()
    val key = profile.profileAvatarPreferenceKey()
    val preference = remember(key, revision) { ProfileAvatarController.load(key) }
    val resources = remember { profileAvatarResources() }
    // An avatarId that maps to an index wins over the local preference. The index is then clamped
    // to the resource range: 9 with six resources becomes 5.
    val index = (profile.avatarId.toProfileAvatarIndex() ?: preference.selectedAvatar).coerceIn(resources.indices)
    Box(modifier = Modifier.size(72.dp).clip(CircleShape).clickable(onClick = onClick)) {
        // A non-blank avatarUrl is used first, then the preference's custom URI, otherwise an
        // empty string. The preset resource is passed along as the fallback.
        PlatformProfileAvatarImage(
            fallback = resources[index],
            imageUri = profile.avatarUrl.ifBlank { preference.customAvatarUri.orEmpty() },
            modifier = Modifier.size(72.dp).clip(CircleShape),
        )
    }
}
