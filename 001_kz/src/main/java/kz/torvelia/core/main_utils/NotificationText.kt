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

internal fun notificationText(key: NotificationText): String = when (key) {
    NotificationText.LoadFailed -> localizedUiText("Не удалось загрузить уведомления", "Хабарламаларды жүктеу мүмкін болмады", "Could not load notifications", "Bildirimler yüklenemedi")
    NotificationText.SaveFailed -> localizedUiText("Не удалось сохранить настройки уведомлений", "Хабарлама баптауларын сақтау мүмкін болмады", "Could not save notification settings", "Bildirim ayarları kaydedilemedi")
    NotificationText.DescriptionUnread -> localizedUiText("Непрочитанных: {count}", "Оқылмағандары: {count}", "Unread: {count}", "Okunmamış: {count}")
    NotificationText.DescriptionUnavailable -> localizedUiText("Уведомления недоступны", "Хабарламалар қолжетімсіз", "Notifications are unavailable", "Bildirimler kullanılamıyor")
    NotificationText.Events -> localizedUiText("События", "Оқиғалар", "Events", "Etkinlikler")
    NotificationText.EventsCount -> localizedUiText("Показано: {count}", "Көрсетілді: {count}", "Shown: {count}", "Gösterilen: {count}")
    NotificationText.Settings -> localizedUiText("Настройки уведомлений", "Хабарлама баптаулары", "Notification settings", "Bildirim ayarları")
    NotificationText.Intro -> localizedUiText("События по заказам и визитам вашей организации", "Ұйымыңыздың тапсырыстары мен сапарлары бойынша оқиғалар", "Events on your organization's orders and visits", "Kuruluşunuzun sipariş ve ziyaret etkinlikleri")
    NotificationText.Refresh -> localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile")
    NotificationText.Loading -> localizedUiText("Загрузка…", "Жүктелуде…", "Loading…", "Yükleniyor…")
    NotificationText.Unavailable -> localizedUiText("Нет данных", "Дерек жоқ", "No data", "Veri yok")
    NotificationText.Role -> localizedUiText("Роль: {role}", "Рөл: {role}", "Role: {role}", "Rol: {role}")
    NotificationText.CategoryHint -> localizedUiText("Выберите, о чём получать уведомления", "Не туралы хабарлама алатыныңызды таңдаңыз", "Choose what to be notified about", "Neler hakkında bildirim alacağınızı seçin")
    NotificationText.NoCategories -> localizedUiText("Нет доступных категорий", "Қолжетімді санат жоқ", "No categories available", "Kullanılabilir kategori yok")
    NotificationText.Orders -> localizedUiText("Заказы", "Тапсырыстар", "Orders", "Siparişler")
    NotificationText.Visits -> localizedUiText("Визиты", "Сапарлар", "Visits", "Ziyaretler")
    NotificationText.OrdersHint -> localizedUiText("Новые и изменённые заказы", "Жаңа және өзгерген тапсырыстар", "New and changed orders", "Yeni ve değişen siparişler")
    NotificationText.VisitsHint -> localizedUiText("Запланированные и проведённые визиты", "Жоспарланған және өткізілген сапарлар", "Planned and completed visits", "Planlanan ve tamamlanan ziyaretler")
    NotificationText.MarkAllRead -> localizedUiText("Прочитать все", "Барлығын оқу", "Mark all read", "Tümünü okundu say")
    NotificationText.NoEvents -> localizedUiText("Событий пока нет", "Әзірге оқиға жоқ", "No events yet", "Henüz etkinlik yok")
    NotificationText.Created -> localizedUiText("Создан", "Құрылды", "Created", "Oluşturuldu")
    NotificationText.Updated -> localizedUiText("Изменён", "Өзгертілді", "Updated", "Güncellendi")
    NotificationText.MarkRead -> localizedUiText("Прочитано", "Оқылды", "Mark read", "Okundu say")
    NotificationText.Earlier -> localizedUiText("Ранее", "Бұрынырақ", "Earlier", "Daha eski")
    NotificationText.ToNewEvents -> localizedUiText("К новым событиям", "Жаңа оқиғаларға", "To new events", "Yeni etkinliklere")
    NotificationText.StatusNew -> localizedUiText("Новый", "Жаңа", "New", "Yeni")
    NotificationText.StatusPlanned -> localizedUiText("Запланирован", "Жоспарланған", "Planned", "Planlandı")
    NotificationText.StatusInProgress -> localizedUiText("В работе", "Орындалуда", "In progress", "Devam ediyor")
    NotificationText.StatusCompleted -> localizedUiText("Завершён", "Аяқталды", "Completed", "Tamamlandı")
    NotificationText.StatusCancelled -> localizedUiText("Отменён", "Бас тартылды", "Cancelled", "İptal edildi")
    NotificationText.StatusSkipped -> localizedUiText("Пропущен", "Өткізіп жіберілді", "Skipped", "Atlandı")
    NotificationText.StatusPosted -> localizedUiText("Проведён", "Өткізілді", "Posted", "Kaydedildi")
    NotificationText.StatusApproved -> localizedUiText("Утверждён", "Бекітілді", "Approved", "Onaylandı")
    NotificationText.StatusRejected -> localizedUiText("Отклонён", "Қабылданбады", "Rejected", "Reddedildi")
}
