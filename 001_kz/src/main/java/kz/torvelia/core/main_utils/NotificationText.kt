/*
 * Enumerates text keys private to this file, covering load and save failures, labels, hints,
 * actions and a set of status names.
 */
package kz.torvelia.core.main_utils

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
