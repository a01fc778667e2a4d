/*
 * Constants naming pieces of profile text, such as titles, subtitles, labels, actions and
 * fallbacks. The enum stores no wording itself and, being private, is reachable only from this
 * file.
 */
package kz.torvelia.core.main_utils

internal enum class ProfileText {
    ProfileTitle,
    PersonalTitle,
    NotificationsTitle,
    PermissionsTitle,
    About,
    AboutSummary,
    PlatformLabel,
    ThemeLabel,
    SyncLabel,
    Allowed,
    NoNewNotifications,
    PermissionsSubtitle,
    InterfaceTitle,
    LanguageTitle,
    EnableNotifications,
    UpdateTitle,
    UpdateSubtitle,
    NetworkInspectorTitle,
    NetworkInspectorSubtitle,
    Logout,
    ProfileSubtitle,
    AccountSection,
    AccountSectionSubtitle,
    InterfaceSection,
    InterfaceSectionSubtitle,
    SystemSection,
    SystemSectionSubtitle,
    PersonalSubtitle,
    AboutSubtitle,
    EditProfile,
    OrganizationLabel,
    ModuleLabel,
    EmailLabel,
    NotSpecified,
    UserFallback,
}
