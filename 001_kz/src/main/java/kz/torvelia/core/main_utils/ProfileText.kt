/*
 * Constants naming pieces of profile text, such as titles, subtitles, labels, actions and
 * fallbacks. The enum stores no wording itself and, being private, is reachable only from this
 * file.
 */
package kz.torvelia.core.main_utils

import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.theme.OptioThemeMode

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

/** Picks one of the four variants, given in the order en, ru, kk, tr. */
internal fun profileLocalized(en: String, ru: String, kk: String, tr: String): String = OptioStrings.t(en, ru, kk, tr)

/** Entries the profile screens do not show fall back to their name. */
internal fun profileText(key: ProfileText): String = when (key) {
    ProfileText.PersonalTitle -> profileLocalized("Personal data", "Личные данные", "Жеке деректер", "Kişisel bilgiler")
    ProfileText.PersonalSubtitle -> profileLocalized("Name, phone and photo", "Имя, телефон и фото", "Аты, телефоны және фотосы", "Ad, telefon ve fotoğraf")
    ProfileText.About -> profileLocalized("About", "О приложении", "Қолданба туралы", "Hakkında")
    ProfileText.AboutSubtitle -> profileLocalized("Version and app information", "Версия и сведения о приложении", "Нұсқа және қолданба туралы мәлімет", "Sürüm ve uygulama bilgileri")
    ProfileText.LanguageTitle -> profileLocalized("Language", "Язык", "Тіл", "Dil")
    ProfileText.PermissionsTitle -> profileLocalized("Permissions", "Разрешения", "Рұқсаттар", "İzinler")
    ProfileText.PermissionsSubtitle -> profileLocalized("Notifications, location and camera", "Уведомления, геолокация и камера", "Хабарламалар, геолокация және камера", "Bildirimler, konum ve kamera")
    ProfileText.UpdateTitle -> profileLocalized("App update", "Обновление приложения", "Қолданбаны жаңарту", "Uygulama güncellemesi")
    ProfileText.UpdateSubtitle -> profileLocalized("Check for a new version", "Проверить новую версию", "Жаңа нұсқаны тексеру", "Yeni sürümü kontrol et")
    ProfileText.NetworkInspectorTitle -> profileLocalized("Network inspector", "Сетевой инспектор", "Желі инспекторы", "Ağ denetçisi")
    ProfileText.NetworkInspectorSubtitle -> profileLocalized("Recent server requests and errors", "Последние запросы к серверу и ошибки", "Серверге соңғы сұраулар мен қателер", "Son sunucu istekleri ve hatalar")
    ProfileText.NotificationsTitle -> profileLocalized("Notifications", "Уведомления", "Хабарламалар", "Bildirimler")
    ProfileText.InterfaceTitle -> profileLocalized("Appearance", "Оформление", "Безендіру", "Görünüm")
    ProfileText.Logout -> profileLocalized("Sign out", "Выйти", "Шығу", "Çıkış yap")
    else -> key.name
}

internal fun profileAppIconTitle(): String = profileLocalized("App icon", "Иконка приложения", "Қолданба белгішесі", "Uygulama simgesi")

internal fun profileAppIconName(option: AppIconOption): String = when (option) {
    AppIconOption.Primary -> profileLocalized("Standard", "Стандартная", "Стандартты", "Standart")
    AppIconOption.DeepBlue -> profileLocalized("Deep blue", "Тёмно-синяя", "Қою көк", "Koyu mavi")
    AppIconOption.Light -> profileLocalized("Light", "Светлая", "Ашық", "Açık")
    AppIconOption.Black -> profileLocalized("Black", "Чёрная", "Қара", "Siyah")
    AppIconOption.Gold -> profileLocalized("Gold", "Золотая", "Алтын", "Altın")
    AppIconOption.Green -> profileLocalized("Green", "Зелёная", "Жасыл", "Yeşil")
    AppIconOption.Purple -> profileLocalized("Purple", "Фиолетовая", "Күлгін", "Mor")
    AppIconOption.Gradient -> profileLocalized("Gradient", "Градиент", "Градиент", "Gradyan")
}

internal fun profileAppearanceApplyLabel(): String = profileLocalized("Apply", "Применить", "Қолдану", "Uygula")

internal fun profileAppearanceRecommendedLabel(): String = profileLocalized("Use recommended icon", "Взять рекомендуемую иконку", "Ұсынылған белгішені қолдану", "Önerilen simgeyi kullan")

internal fun profileAppearanceResetLabel(): String = profileLocalized("Reset to default", "Сбросить по умолчанию", "Әдепкіге қайтару", "Varsayılana sıfırla")

internal fun OptioThemeMode.localizedProfileTheme(): String = when (this) {
    OptioThemeMode.SYSTEM -> profileLocalized("System", "Системная", "Жүйелік", "Sistem")
    OptioThemeMode.LIGHT -> profileLocalized("Light", "Светлая", "Ашық", "Açık")
    OptioThemeMode.DARK -> profileLocalized("Dark", "Тёмная", "Қараңғы", "Koyu")
}
