/*
 * Enumerates text keys private to this file, covering load and save failures, labels, hints,
 * actions and a set of status names.
 */
package kz.torvelia.core.main_utils

import kz.torvelia.core.i18n.localizedUiText

internal enum class NotificationText {
    LoadFailed,
    SaveFailed,
    DescriptionUnread,
    DescriptionUnavailable,
    Events,
    EventsCount,
    Settings,
    Intro,
    Refresh,
    Loading,
    Unavailable,
    Role,
    CategoryHint,
    NoCategories,
    Orders,
    Visits,
    OrdersHint,
    VisitsHint,
    MarkAllRead,
    NoEvents,
    Created,
    Updated,
    MarkRead,
    Earlier,
    ToNewEvents,
    /**
     * The Status entries run from New to Rejected.
     */
    StatusNew,
    StatusPlanned,
    StatusInProgress,
    StatusCompleted,
    StatusCancelled,
    StatusSkipped,
    StatusPosted,
    StatusApproved,
    StatusRejected
}

/** Entries the notification center does not show fall back to their name. */
internal fun notificationText(key: NotificationText): String = when (key) {
    NotificationText.LoadFailed -> localizedUiText("Не удалось загрузить уведомления", "Хабарламаларды жүктеу мүмкін болмады", "Could not load notifications", "Bildirimler yüklenemedi")
    NotificationText.SaveFailed -> localizedUiText("Не удалось сохранить настройки уведомлений", "Хабарлама баптауларын сақтау мүмкін болмады", "Could not save notification settings", "Bildirim ayarları kaydedilemedi")
    else -> key.name
}
