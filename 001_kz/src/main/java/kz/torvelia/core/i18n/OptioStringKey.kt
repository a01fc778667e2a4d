/*
 * Declares a fixed set of 688 string keys as constants of one enum. The enum has no constructor,
 * properties or methods, so each key is known only by its name and its position. Separator
 * comments and name prefixes split the entries into screen areas, starting with map and visit
 * routing and ending with Android export plus the keys added after it. No text is stored here;
 * OptioStringTexts.kt holds it. Each constant's ordinal follows the order written below, so where
 * an entry sits matters to any code that relies on position rather than name.
 */
package kz.torvelia.core.i18n

/**
 * Each constant's ordinal is its position counted from 0, and its name equals its identifier.
 * valueOf("MapOpen") returns MapOpen, but valueOf with a name not listed here, including a case
 * mismatch such as "mapopen", throws IllegalArgumentException. Kotlin rejects two entries with the
 * same name at compile time, so every key is unique. Inserting an entry raises the ordinal of
 * every entry after it by one. Removing an entry lowers them by one. A when expression over this
 * enum without an else branch must list every constant, so adding a key forces every such when to
 * be updated.
 */
enum class OptioStringKey {
    /**
     * Ordinal 0. The map block runs through MapAddDeliveryGeoHint at ordinal 39, for 40 entries in
     * all.
     */
    MapNoCoordinates,
    MapOpen,
    MapCurrentPosition,
    MapTradePoints,
    MapCluster,
    MapClusterCount,
    MapOpenHint,
    MapFallbackPoint,
    MapAllPoints,
    MapNearbyPoints,
    MapPlannedPoints,
    MapDonePoints,
    MapMissingGeoPoints,
    MapDistance,
    MapPointCount,
    MapShowAllPoints,
    MapCollapsePoints,
    MapRepresentativePosition,
    MapNearbyRadius,
    MapNearestAddress,
    MapNearestPoint,
    MapNoNearbyAddresses,
    MapNoNearbyTradePoints,
    MapGeoSaved,
    MapGeoMissing,
    MapCurrentGeoMissing,
    MapAddressFallback,
    MapSaveGeoHint,
    MapNoAddressFallback,
    MapOpenByAddress,
    MapDeliveriesTitle,
    MapTradePointsTitle,
    MapNoGeoPoints,
    MapRouteDay,
    MapRoute,
    MapOpenToAddress,
    MapOpenToPoint,
    MapRefreshGeo,
    MapAddDeliveryGeoHint,
    MapAddTradePointGeoHint,

    /**
     * The visit block starts here at ordinal 40 and ends with VisitOrderCommentPrefix at ordinal
     * 143. At 104 entries it is the largest block in the enum.
     */
    VisitStatusPlanned,
    VisitStatusOnRoute,
    VisitStatusArrived,
    VisitStatusSkipped,
    VisitStatusDone,
    /**
     * The Short entries are separate constants with their own ordinals, 45 to 47 for these three.
     * Nothing in the enum ties VisitStatusOnRouteShort to VisitStatusOnRoute, so renaming or
     * removing one leaves the other unchanged.
     */
    VisitStatusOnRouteShort,
    VisitStatusArrivedShort,
    VisitStatusSkippedShort,
    VisitDeliveryAddress,
    VisitTradePoint,
    VisitNoAddress,
    VisitActionNavigate,
    VisitActionGeo,
    VisitActionMyGeo,
    VisitActionDeparted,
    VisitActionStart,
    VisitActionReady,
    VisitActionFinish,
    VisitActionDelivered,
    VisitActionSave,
    VisitActionSaveShort,
    VisitDistanceOk,
    VisitDistanceFar,
    VisitDistanceUnknown,
    VisitPointGeoMissing,
    VisitDeliveryShort,
    VisitVisitsShort,
    VisitDeliveryRouteTitle,
    VisitVisitsRouteTitle,
    VisitDeliveryRouteSubtitle,
    VisitVisitsRouteSubtitle,
    VisitAddressesMetric,
    VisitPointsMetric,
    VisitPlanMetric,
    VisitSkippedMetric,
    VisitInRouteMetric,
    VisitOrderedMetric,
    VisitRefresh,
    VisitTodayPlan,
    VisitSearchPoint,
    VisitSearchPointFull,
    VisitMorePointsHint,
    VisitNoTradePoints,
    VisitNoTradePointsAction,
    VisitNoDeliveryPointsAction,
    VisitLoadTradePointsFailed,
    VisitSavedPointsOffline,
    VisitDeliveryCard,
    VisitVisitCard,
    VisitNoGeoDeliveryHint,
    VisitNoGeoTradePointHint,
    VisitSelectPointHint,
    VisitDeliveryRouteMapTitle,
    VisitRepRouteMapTitle,
    VisitOpenRouteMap,
    VisitFallbackRouteMap,
    VisitDesktopMapHint,
    VisitTwoGisHint,
    VisitMapAddressButton,
    VisitMapPointButton,
    VisitMapSection,
    VisitMapRouteButton,
    VisitPointGeoAlreadySaved,
    VisitOrderOfflineReason,
    VisitOrderCreatedMessage,
    VisitDeliveryAddressMissing,
    VisitTradePointAddressMissing,
    VisitOrderFromVisitTitle,
    VisitOrderFromVisitSubtitle,
    VisitEmployeeLabel,
    VisitCreateOrderButton,
    VisitPointSummary,
    VisitAddressMissingShort,
    VisitSkipReasonLabelShort,
    VisitSkipReasonLabel,
    VisitPhotoUrlLabelShort,
    VisitPhotoUrlLabel,
    VisitCommentLabel,
    VisitTimelineSummary,
    VisitGeoHelpCompact,
    VisitGeoHelp,
    VisitTrackingTitle,
    VisitTrackingPrivacyHint,
    VisitTrackingCoordinatesSummary,
    VisitFallbackProviderLabel,
    VisitSaveFailedMessage,
    VisitStartSaved,
    VisitFinishSaved,
    VisitStartSavedPointGeo,
    VisitFinishSavedPointGeo,
    /**
     * These four Desktop and Mobile start and finish entries sit at ordinals 130 to 133 as
     * independent constants. The enum holds no rule for choosing between them.
     */
    VisitStartSavedNoGeoDesktop,
    VisitFinishSavedNoGeoDesktop,
    VisitStartSavedNoGeoMobile,
    VisitFinishSavedNoGeoMobile,
    VisitCoordinatesSavedLocal,
    VisitCoordinatesSynced,
    VisitCoordinatesQueued,
    VisitCurrentGeoDesktopUnavailable,
    VisitCurrentCoordinatesFailed,
    VisitEmployeePositionUpdated,
    VisitCurrentPositionDesktopUnavailable,
    VisitCurrentPositionFailed,
    VisitOrderPaymentByContract,
    VisitOrderCommentPrefix,

    // Mobile shell
    MobileAccountFallback,
    /**
     * MobileAccountFallback just above is ordinal 144, so this entry is 145. The mobile shell
     * block ends at MobileSyncNeverSynced, ordinal 166.
     */
    MobileWorkAccount,
    MobileWorkProfile,
    MobileSwitchProfile,
    MobileTheme,
    MobileLogout,
    MobileMenu,
    MobileLogo,
    MobileNotifications,
    MobileProfile,
    MobileLanguage,
    MobileOnline,
    MobileOffline,
    MobileSyncTitle,
    MobileSyncFailedPending,
    MobileSyncPending,
    MobileSyncOfflineQueue,
    MobileSyncQueueEmpty,
    MobileSyncReady,
    MobileSyncDelayed,
    MobileSyncBlocked,
    MobileSyncLastSync,
    MobileSyncNeverSynced,

    // Offline queue user-facing messages
    SyncErrorDefaultRaw,
    /**
     * SyncErrorDefaultRaw just above is ordinal 167. From SyncErrorNotEnoughStockMessage to
     * SyncErrorConflictHint the entries come as nine Message and Hint pairs. Each half of a pair
     * is its own constant.
     */
    SyncErrorLocalSavedHint,
    SyncErrorNotEnoughStockMessage,
    SyncErrorNotEnoughStockHint,
    SyncErrorAccessMessage,
    SyncErrorAccessHint,
    SyncErrorMissingRequiredMessage,
    SyncErrorMissingRequiredHint,
    SyncErrorSessionExpiredMessage,
    SyncErrorSessionExpiredHint,
    SyncErrorPhotoUploadMessage,
    SyncErrorPhotoUploadHint,
    SyncErrorDuplicateMessage,
    SyncErrorDuplicateHint,
    SyncErrorNetworkMessage,
    SyncErrorNetworkHint,
    SyncErrorUnknownMessage,
    SyncErrorUnknownHint,
    SyncErrorConflictMessage,
    SyncErrorConflictHint,
    SyncOrderLocalReason,
    SyncPhotoLocalReason,
    SyncDefaultWarehouse,
    SyncDefaultSaleTitle,
    SyncDefaultVisitTitle,
    SyncDefaultCounterpartyTitle,
    SyncDefaultClientPaymentTitle,
    SyncDefaultCashOperationTitle,
    SyncPhotoUploadUnavailable,
    SyncUnsupportedLastError,
    SyncUnsupportedUserMessage,
    SyncUnsupportedActionHint,
    SyncElementFailed,
    SyncRetryExhaustedHint,
    SyncBootstrapFailed,
    SyncDeltaFailed,
    /**
     * These four status keys hold ordinals 203 to 206. They are plain constants, and the enum
     * gives them no order or link beyond their declaration position.
     */
    SyncStatusPending,
    SyncStatusSending,
    SyncStatusSent,
    SyncStatusFailed,
    SyncTypeMovementDocument,
    SyncTypeSalesReceipt,
    SyncTypeOrder,
    SyncTypeVisit,
    SyncTypePhoto,
    SyncTypeCounterparty,
    SyncTypeClientPayment,
    SyncTypeCashOperation,
    SyncTypeWriteOff,
    SyncTypeTransfer,
    SyncPayloadRows,
    SyncPayloadSale,
    SyncPayloadOrder,
    SyncPayloadVisit,
    SyncPayloadCounterparty,
    SyncPayloadPhoto,
    SyncCreatedUpdated,
    SyncAutoRetryIn,
    SyncAttempts,
    SyncRetry,
    SyncFixData,
    /**
     * The ten category keys occupy ordinals 228 to 237, from SyncCategoryLocal through
     * SyncCategoryUnknown.
     */
    SyncCategoryLocal,
    SyncCategoryNetwork,
    SyncCategoryServer,
    SyncCategoryAccess,
    SyncCategoryValidation,
    SyncCategoryConflict,
    SyncCategorySession,
    SyncCategoryDuplicate,
    SyncCategoryPhoto,
    SyncCategoryUnknown,
    SyncPhotoUploadProgress,
    SyncConflictNeedsChoice,
    SyncKeepLocal,
    SyncDiscardQueueItem,
    SyncConflictKeptLocalMessage,
    SyncConflictKeptLocalHint,
    SyncSendingExplanation,
    SyncBlockedExplanation,
    SyncPendingExplanation,
    SyncDelayedRetryExplanation,
    SyncFailedRetryExplanation,
    SyncSecondsShort,
    SyncMinutesShort,
    SyncReady,
    /**
     * The SyncOfflineOrder entries take ordinals 252 to 260 and close the sync block, which has 94
     * entries from ordinal 167.
     */
    SyncOfflineOrderNoLines,
    SyncOfflineOrderNoWarehouse,
    SyncOfflineOrderLineNoProductId,
    SyncOfflineOrderLineNoProductName,
    SyncOfflineOrderLineInvalidQuantity,
    SyncOfflineOrderReplay,
    SyncOfflineOrderReplayManager,
    SyncOfflineOrderReplayPayment,
    SyncOfflineOrderReplayComment,

    // Partners screen
    PartnerCreate,
    /**
     * PartnerCreate just above is ordinal 261. The partner block has 62 entries and ends with
     * PartnerSkippedVisitsCount at ordinal 322.
     */
    PartnerCoordinatesLabel,
    PartnerCurrentGeoButton,
    PartnerGeoUnavailable,
    PartnerGeoReceived,
    PartnerMapLinkLabel,
    PartnerMineTab,
    PartnerCatalogTab,
    PartnerListMode,
    PartnerMapMode,
    PartnerCatalogSearchPlaceholder,
    PartnerEmployeeSearchPlaceholder,
    PartnerSupplierClientSearchPlaceholder,
    PartnerCatalogSearchButton,
    PartnerCatalogEmpty,
    PartnerNoResults,
    PartnerCatalogCount,
    PartnerRecordsCount,
    PartnerRoleFallback,
    PartnerTypeFallback,
    PartnerDebtChip,
    PartnerReceivablesMetric,
    PartnerDebtorsMetric,
    PartnerOverdueMetric,
    PartnerPhoneLabel,
    PartnerTaxIdLabel,
    PartnerAddressLabel,
    PartnerRouteButton,
    PartnerAcceptPaymentButton,
    PartnerPaymentDialogTitle,
    PartnerCurrentDebtLabel,
    PartnerPaymentAmountLabel,
    PartnerPaymentCommentLabel,
    PartnerPaymentSaveAction,
    PartnerPaymentCancelAction,
    PartnerMapTitle,
    PartnerMapStats,
    PartnerMapDefaultTitle,
    PartnerMapNoGeoHint,
    PartnerMapSearchPlaceholder,
    PartnerMapWithCoordinates,
    PartnerMapWithoutCoordinates,
    PartnerMapShownCount,
    PartnerMapOpenRoute,
    PartnerAddressMissing,
    PartnerMapSelected,
    PartnerMapHasCoordinates,
    PartnerMapButton,
    PartnerMapNoCoordinatesWithAddress,
    PartnerMapNoCoordinatesNoAddress,
    PartnerCatalogSourceFallback,
    PartnerCatalogPointType,
    PartnerCatalogAddClient,
    PartnerCatalogAddAction,
    PartnerCustomerHistory,
    PartnerSalesTimeline,
    PartnerPaymentsTimeline,
    PartnerVisitsTimeline,
    PartnerReceiptsCount,
    PartnerPaymentsCount,
    PartnerOpenVisitsCount,
    PartnerSkippedVisitsCount,

    /**
     * Order keys start here at ordinal 323 and run through OrderRemoveLine at ordinal 462. They
     * are split into blocks by blank lines and comments, but those are layout only: blank lines
     * and comments add no entries, so the whole run is one unbroken ordinal range.
     */
    OrderNewTitle,
    OrderClientProductsSubtitle,
    OrderBack,
    OrderProductsTitle,
    OrderProductSearchPlaceholder,
    OrderProductsInCategory,
    OrderProductsFound,
    OrderCartTitle,
    OrderCartPositions,
    OrderCartEmpty,
    OrderCommentPlaceholder,
    OrderCommentLongPlaceholder,
    OrderCreateButton,
    OrderCreateShortButton,
    OrderTotalLabel,
    OrderAddButton,
    OrderAvailableLabel,
    OrderNoResults,

    OrderCategoryGoods,
    OrderCategoryRaw,
    OrderCategoryProduct,
    OrderCategoryService,
    OrderCategoryLoad,
    OrderCategoryPromo,
    OrderColumnProduct,
    OrderColumnUnit,
    OrderColumnStock,
    OrderColumnPrice,
    OrderCartCategoryEmpty,
    OrderCatalogSyncing,
    OrderCatalogEmpty,
    OrderCatalogEmptyHint,
    OrderCatalogRefreshing,
    OrderCatalogSync,

    /**
     * The OrderValidation block begins here at ordinal 357, after the 16 category and catalog
     * entries at 341 to 356.
     */
    OrderValidationClient,
    OrderValidationWarehouses,
    OrderValidationWarehouse,
    OrderValidationDeliveryDate,
    OrderValidationCart,
    OrderValidationLine,
    OrderStatusQueued,
    OrderStatusNew,
    OrderCounterpartyMissing,
    OrderLinesMetric,
    OrderStatusSent,
    OrderStatusSyncError,
    OrderQuantityNoStock,
    OrderQuantityOnlyAvailable,
    OrderSyncSentMessage,
    OrderSyncQueuedMessage,
    OrderSyncRejectedMessage,
    OrderSyncSavedLocalMessage,
    OrderCsvDesktopOnly,
    OrderCsvOpened,
    OrderCsvExportUnavailable,

    // Order import/export and actions
    OrderCsvDownload,
    /**
     * OrderCsvDownload just above is ordinal 378. This import and action block ends with
     * OrderShownCount at ordinal 393.
     */
    OrderCsvImport,
    OrderSheetsHint,
    OrderSheetsInvalidUrl,
    OrderSheetsUrlLabel,
    OrderActionWaybill,
    OrderActionPreview,
    OrderActionPrint,
    OrderActionEdit,
    OrderActionDelete,
    OrderActionOpen,
    OrderActionImport,
    OrderActionSelectAll,
    OrderActionClearSelection,
    OrderSelectedCount,
    OrderShownCount,

    // Orders list and documents
    OrderFilterAll,
    /**
     * OrderFilterAll just above is ordinal 394. The list and documents block runs 52 entries, to
     * OrderVisitEmptyCart at ordinal 445.
     */
    OrderFilterNew,
    OrderFilterSync,
    OrderFilterFailed,
    OrderFilterDone,
    OrderMobileSortNewest,
    OrderMobileSortOldest,
    OrderMobileEmpty,
    OrderMobileEmptyFiltered,
    OrderSelectionTitle,
    OrderSelectionSummary,
    OrderColumnNumber,
    OrderSearchPlaceholderFull,
    OrderSearchPlaceholderShort,
    OrderClearArchive,
    OrderArchive,
    OrderMore,
    OrderWithProductsOnly,
    OrderCloseFullscreen,
    OrderOpenFullscreen,
    OrderFilter,
    OrderFilterProducts,
    OrderFilterStatus,
    OrderFilterPayment,
    OrderFilterCreatedBy,
    OrderFilterReset,
    OrderOrdersTitle,
    OrderArchiveTitle,
    OrderDocumentsCount,
    OrderFilteredScope,
    OrderShownScope,
    OrderDefaultManager,
    OrderPaymentDocumentSale,
    OrderCsvNoOrdersFound,
    OrderCsvImportedUpdated,
    OrderCsvErrorsPrefix,
    OrderDocumentWaybill,
    OrderDocumentPaymentInvoice,
    OrderDocumentForm910Draft,
    OrderDocumentPrintWaybill,
    OrderDocumentPrintInvoice,
    OrderDocumentPrint910,
    OrderDocumentClient,
    OrderDocumentStatus,
    OrderDocumentPayment,
    OrderDocumentCreatedBy,
    OrderDocumentAmount,
    OrderDocumentExtraFields,
    OrderDocumentProducts,
    OrderDocumentMoreLines,
    OrderDocumentForm910Hint,
    OrderVisitEmptyCart,

    /**
     * The order header fields take ordinals 446 to 458. The four stock and line entries below then
     * finish the order keys at 462.
     */
    OrderDateLabel,
    OrderCreatorLabel,
    OrderClientLabel,
    OrderClientSearchPlaceholder,
    OrderClientsAvailable,
    OrderWarehouseLabel,
    OrderWarehousePlaceholder,
    OrderDeliveryDateLabel,
    OrderDeliveryDatePlaceholder,
    OrderRepresentativeLabel,
    OrderRepresentativePlaceholder,
    OrderExpeditorLabel,
    OrderExpeditorMissing,

    OrderStockEmpty,
    OrderStockReserved,
    OrderStockTotal,
    OrderRemoveLine,

    // Employees
    EmployeeTitle,
    /**
     * EmployeeTitle just above is ordinal 463. The employee block ends with
     * EmployeeValidationDuplicateEmail at ordinal 483, and its eight EmployeeValidation entries
     * hold ordinals 476 to 483.
     */
    EmployeeCreate,
    EmployeeLoadFailed,
    EmployeeCreateFailed,
    EmployeeCreateFailedServer,
    EmployeeCreateFailedEmptyResponse,
    EmployeeLocalDraftsHidden,
    EmployeeLoading,
    EmployeeEmpty,
    EmployeeOwnerType,
    EmployeeStaffType,
    EmployeeStatusActive,
    EmployeeStatusInactive,
    EmployeeValidationFullName,
    EmployeeValidationRole,
    EmployeeValidationPhoneFull,
    EmployeeValidationPhoneTooLong,
    EmployeeValidationPhonePlusSeven,
    EmployeeValidationEmail,
    EmployeeValidationDuplicatePhone,
    EmployeeValidationDuplicateEmail,

    // Common
    CommonRefresh,
    /**
     * CommonRefresh just above is ordinal 484. After the two blank lines the common keys continue
     * with CommonDownloadConfiguration at ordinal 498, since the gap adds no entries.
     */
    CommonCreate,
    CommonSave,
    CommonClose,
    CommonSearch,
    CommonSaving,
    CommonHide,
    CommonTotal,
    CommonActive,
    CommonDraft,
    CommonRetry,
    CommonContinue,
    CommonUpdate,
    CommonMore,


    CommonDownloadConfiguration,
    CommonUploadConfiguration,
    CommonDashboardSettings,
    // ───── Onboarding ─────
    OnboardingTitleWelcome,
    /**
     * OnboardingTitleWelcome just above is ordinal 501. The onboarding block ends with
     * OnboardingRegistration at ordinal 508.
     */
    OnboardingTitleSales,
    OnboardingTitleGrowth,
    OnboardingTextWorkspace,
    OnboardingTextOperations,
    OnboardingTextInsights,
    OnboardingLogin,
    OnboardingRegistration,

    // ───── Auth ─────
    AuthLoginTitle,
    /**
     * AuthLoginTitle just above is ordinal 509. The auth block ends with AuthAccountDeletion at
     * ordinal 522.
     */
    AuthLoginSubtitle,
    AuthRecentLogins,
    AuthRoleFallback,
    AuthNoBranch,
    AuthChooseCompany,
    AuthPhoneLabel,
    AuthPasswordLabel,
    AuthSavedPinLabel,
    AuthFirstPinLabel,
    AuthRememberAccount,
    AuthLoginWithPin,
    AuthPrivacyPolicy,
    AuthAccountDeletion,

    // ───── App shell / updates ─────
    AppVersionCheckFailed,
    /**
     * AppVersionCheckFailed just above is ordinal 523. The app shell block ends with AppLogout at
     * ordinal 537.
     */
    AppModuleMissingTitle,
    AppModuleMissingMessage,
    AppSectionUnavailableTitle,
    AppSectionUnavailableMessage,
    AppForceUpdateTitle,
    AppForceUpdateBuilds,
    AppUpdateCheckTitle,
    AppUpdateCheckHint,
    AppUpdateServerUpdating,
    AppUpdateUnexpectedResponse,
    AppDesktopRoleBlockedTitle,
    AppDesktopRoleBlockedMessage,
    AppDemoAccount,
    AppLogout,


    // ───── Branches ─────
    BranchesSubtitle,
    /**
     * BranchesSubtitle just above is ordinal 538, so this entry is 539. It is the last entry
     * before the warehouse keys.
     */
    BranchesOpenListContentDescription,

    // ───── Warehouse ─────
    WarehouseTitle,
    /**
     * WarehouseTitle just above is ordinal 540. The warehouse run covers three blocks and ends at
     * ordinal 579 with DocumentListEmpty. That entry lacks the Warehouse prefix but still falls
     * inside this ordinal range, so the prefix alone does not show where an entry sits.
     */
    WarehouseCreate,
    WarehouseNewTitle,
    WarehouseLoading,
    WarehouseCreateFailed,
    WarehouseTabWarehouses,
    WarehouseTabBalances,
    WarehouseTabGoodsIn,
    WarehouseTabReturns,
    WarehouseTabWriteOffs,
    WarehouseTabInventory,
    WarehouseTabInitialBalances,

    WarehouseHeaderCode,
    WarehouseHeaderName,
    WarehouseHeaderType,
    WarehouseHeaderResponsibleBranch,
    WarehouseHeaderAddress,
    WarehouseHeaderStatus,
    WarehouseHeaderWarehouse,
    WarehouseHeaderSku,
    WarehouseHeaderProduct,
    WarehouseHeaderAvailable,
    WarehouseHeaderPrice,
    WarehouseHeaderAmount,
    WarehouseHeaderDate,
    WarehouseHeaderNumber,
    WarehouseHeaderCounterparty,
    WarehouseHeaderLineCount,

    WarehouseDefault,
    WarehouseMain,
    WarehouseActive,
    WarehouseInactive,
    WarehouseEmptyWarehouses,
    WarehouseEmptyBalances,
    WarehouseEmptyDocuments,
    WarehouseNameLabel,
    WarehouseAddressLabel,
    WarehouseDefaultYes,
    WarehouseDefaultNo,
    DocumentListEmpty,

    // ───── Integrations ─────
    IntegrationTitle,
    /**
     * IntegrationTitle just above is ordinal 580. The integrations block ends with
     * IntegrationConnections at ordinal 584.
     */
    IntegrationSubtitle,
    IntegrationProviders,
    IntegrationActive,
    IntegrationConnections,

    // ───── Promotions ─────
    PromotionTitle,
    /**
     * PromotionTitle just above is ordinal 585. The promotion keys span five blank-separated
     * blocks and end with PromotionEmptySubtitle at ordinal 615.
     */
    PromotionSubtitle,
    PromotionLoadFailed,
    PromotionNameRequired,
    PromotionSimulationReady,
    PromotionSimulationFailed,
    PromotionSaved,
    PromotionSaveFailed,
    PromotionDefaultSegment,

    /**
     * The form label block takes ordinals 594 to 604. The summary and empty-state blocks that
     * follow take 605 to 615.
     */
    PromotionNewTitle,
    PromotionNameLabel,
    PromotionSegmentLabel,
    PromotionStartLabel,
    PromotionFinishLabel,
    PromotionThresholdLabel,
    PromotionBudgetLabel,
    PromotionBonusLabel,
    PromotionDescriptionLabel,
    PromotionSimulate,
    PromotionSaveAction,

    PromotionCustomersLabel,
    PromotionEstimateLabel,
    PromotionLimitLabel,
    PromotionNoDate,
    PromotionAllCustomers,
    PromotionConditionSummary,

    PromotionCoverageLabel,
    PromotionCoverageValue,
    PromotionBudgetSummaryLabel,

    PromotionEmptyTitle,
    PromotionEmptySubtitle,

    // ───── Inventory / Products ─────
    InventoryLoadFailed,
    /**
     * InventoryLoadFailed just above is ordinal 616. The inventory keys end with
     * InventoryStatusInactive at ordinal 658.
     */
    InventoryOfflineBalances,
    InventoryCsvNoProducts,
    InventoryCsvApiError,
    InventoryCsvRowError,
    InventoryCsvImported,
    InventoryCsvErrors,
    InventoryCsvDesktopOnly,
    InventoryCsvOpened,
    InventoryCsvExportUnavailable,

    InventoryStateLoadFailedTitle,
    InventoryEmptyTitle,
    InventoryProductsNotFoundTitle,
    InventoryEmptySubtitle,
    InventorySearchEmptySubtitle,

    InventoryHeaderNameSku,
    InventoryHeaderLogistics,
    InventoryHeaderAvailableReserve,
    InventoryHeaderWholesalePrice,

    InventoryMobileTitle,
    InventoryPositionsCount,
    InventoryPiecesUnit,
    InventoryReserveLabel,
    InventorySearchPlaceholder,
    InventoryVisibleCount,
    InventoryReorderTitle,
    InventoryReorderSummary,
    InventoryReorderMinLabel,

    InventoryMetricAvailable,
    InventoryMetricReserve,
    InventoryMetricPrice,
    InventoryCostLabel,

    InventoryFilterAll,
    InventoryFilterReady,
    InventoryFilterLow,
    InventoryFilterOut,

    /**
     * values() and entries both list constants in declaration order. Iterating this block
     * therefore yields InventorySortStockAsc, then InventorySortNameAsc, then
     * InventorySortPriceDesc, at ordinals 652 to 654.
     */
    InventorySortStockAsc,
    InventorySortNameAsc,
    InventorySortPriceDesc,

    /**
     * The four status keys take the final inventory ordinals, 655 to 658.
     */
    InventoryStatusReadyToSell,
    InventoryStatusLowStock,
    InventoryStatusOutOfStock,
    InventoryStatusInactive,

    // ───── Android export / route ─────
    AndroidExportOptio,
    /**
     * AndroidExportOptio just above is ordinal 659. AndroidOpenRoute at ordinal 664 ends the
     * original 665 entries; 22 more follow it.
     */
    AndroidExportInventory,
    AndroidExportWaybill,
    AndroidExportDocuments,
    AndroidExportSystemMenu,
    /**
     * Kotlin allows the trailing comma after the last entry. Because the enum declares no members,
     * no semicolon is needed. Adding a property or method would require a semicolon to end the
     * entry list before it.
     */
    AndroidOpenRoute,
    /**
     * Keys the screens name that the list above lacked, added after it so no earlier ordinal moves.
     */
    Cancel,
    MapClose,
    MapOverduePoints,
    ModeB2bLabel,
    OperationsWarehouseCreate,
    OperationsWarehouseCreateNameRequired,
    OperationsWarehouseCreateSubtitle,
    OperationsWarehouseCreateTitle,
    OperationsWarehouseCreating,
    OrderArchiveBadge,
    OrderArchiveCaps,
    OrderColManager,
    OrderColPayment,
    OrderColStatus,
    OrderDeletePreset,
    OrderPresetName,
    OrderResultCountAmount,
    OrderSavePreset,
    OrderTotalCaps,
    PartnerCreateOrderButton,
    PartnerEditButton,
    WarehouseAddress,
    WarehouseName,
}
