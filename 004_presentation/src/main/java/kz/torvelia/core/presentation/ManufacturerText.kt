/*
 * Holds the manufacturer-side interface wording as one enum. Each constant pairs a key with
 * Russian, Kazakh, English and Turkish text. Nothing here picks a language or fills placeholders.
 * Brace tokens such as {message}, {quantity} or {unit} are literal text inside the strings, so
 * whatever displays an entry must read one of the four properties and replace those tokens itself.
 * Entries cover section titles, loading and error notices, save progress, production and
 * cancellation outcomes, table headers and form labels. A few are lowercase fragments without a
 * final period, worded to sit inside a larger sentence.
 */
package kz.torvelia.core.presentation

/**
 * The four strings are passed by position in the order ru, kk, en, tr. A constant that swaps two
 * of them still compiles but shows the wrong language. The parameters have no defaults, so every
 * constant must supply all four, and adding a language means adding a property and one more string
 * to every entry.
 */
enum class ManufacturerText(
    val ru: String,
    val kk: String,
    val en: String,
    val tr: String
) {
    /**
     * The entries from here to SignOut are short titles and menu labels, capitalised and without
     * trailing punctuation in every language.
     */
    Administration("Администрирование", "Әкімшілендіру", "Administration", "Yönetim"),
    Overview("Обзор", "Шолу", "Overview", "Genel bakış"),
    RawMaterials("Сырьё", "Шикізат", "Raw materials", "Ham maddeler"),
    FinishedProducts("Продукция", "Өнім", "Products", "Ürünler"),
    Recipes("Рецептуры", "Рецептуралар", "Recipes", "Reçeteler"),
    Production("Производство", "Өндіріс", "Production", "Üretim"),
    Warehouse("Склад", "Қойма", "Warehouse", "Depo"),
    Employees("Сотрудники", "Қызметкерлер", "Employees", "Çalışanlar"),
    Access("Доступы", "Қолжетімділік", "Access", "Erişim"),
    ReportBuilder("Конструктор отчётов", "Есеп құрастырушысы", "Report builder", "Rapor oluşturucu"),
    Integrations("Интеграции", "Интеграциялар", "Integrations", "Entegrasyonlar"),
    Settings("Настройки", "Баптаулар", "Settings", "Ayarlar"),
    Organization("Организация", "Ұйым", "Organization", "Kuruluş"),
    Manufacturer("Производитель", "Өндіруші", "Manufacturer", "Üretici"),
    /**
     * The Russian and Kazakh text is identical here, and that is valid data. The enum only
     * requires that each of the four columns be present.
     */
    Company("Компания", "Компания", "Company", "Şirket"),
    User("Пользователь", "Пайдаланушы", "User", "Kullanıcı"),
    SignOut("Выйти", "Шығу", "Sign out", "Çıkış yap"),
    BiometricUnavailable(
        "Биометрия недоступна",
        "Биометрия қолжетімсіз",
        "Biometrics are unavailable",
        "Biyometri kullanılamıyor"
    ),
    /**
     * Ends with the single ellipsis character, as do the other in-progress messages such as
     * LoadingProductionData and SavingRecipe.
     */
    WaitingCompanySession("Ожидаю актуальную сессию компании…", "Компанияның белсенді сессиясы күтілуде…", "Waiting for the current company session…", "Geçerli şirket oturumu bekleniyor…"),
    /**
     * {message} appears once in each language after a colon. With message "timeout", the English
     * reads "Server unavailable: timeout".
     */
    ServerUnavailable("Сервер недоступен: {message}", "Сервер қолжетімсіз: {message}", "Server unavailable: {message}", "Sunucu kullanılamıyor: {message}"),
    /**
     * Starts lowercase and has no final period in all four languages, so it reads as a fragment to
     * embed in another sentence, not a standalone notice.
     */
    ProductLoadFailed("не удалось загрузить товары", "тауарларды жүктеу мүмкін болмады", "could not load products", "ürünler yüklenemedi"),
    LoadingProductionData("Загружаю производственные данные…", "Өндіріс деректері жүктелуде…", "Loading production data…", "Üretim verileri yükleniyor…"),
    /**
     * This entry and the five after it are bare lowercase plural nouns naming what failed to load.
     * They read as list items for the {items} slot of LoadFailed. For example, products and stock
     * joined with a comma give "Could not load: products, stock. The values are not confirmed by
     * the server."
     */
    MissingProducts("товары", "тауарлар", "products", "ürünler"),
    MissingStock("остатки", "қалдықтар", "stock", "stok"),
    MissingDocuments("документы", "құжаттар", "documents", "belgeler"),
    MissingRecipes("рецептуры", "рецептуралар", "recipes", "reçeteler"),
    MissingWarehouses("склады", "қоймалар", "warehouses", "depolar"),
    MissingProductionSummary("сводка выпусков", "өндіріс қорытындысы", "production summary", "üretim özeti"),
    /**
     * The second sentence warns that any figures still on screen are unverified. Keep that warning
     * in every language so it does not disappear in one translation only.
     */
    LoadFailed(
        "Не удалось загрузить: {items}. Значения не подтверждены сервером.",
        "Жүктеу мүмкін болмады: {items}. Мәндер сервермен расталмаған.",
        "Could not load: {items}. The values are not confirmed by the server.",
        "Yüklenemedi: {items}. Değerler sunucu tarafından doğrulanmadı."
    ),
    RetryLoading("Повторить загрузку", "Қайта жүктеу", "Retry", "Yeniden yükle"),
    /**
     * Explains that production needs both a warehouse and access to it. ConfigureWarehouse is a
     * button-style label and ContactDirector a full sentence, and both relate to this case.
     */
    NoWarehouses(
        "Доступных складов нет. Для выпуска продукции нужен склад и доступ к нему.",
        "Қолжетімді қойма жоқ. Өнім шығару үшін қойма және оған рұқсат қажет.",
        "No warehouses are available. Production requires a warehouse and access to it.",
        "Kullanılabilir depo yok. Üretim için depo ve erişim gerekir."
    ),
    ConfigureWarehouse("Настроить склад", "Қойманы баптау", "Set up warehouse", "Depoyu ayarla"),
    /**
     * The constant name says director, but every column says manager. Go by the text when choosing
     * where to use it.
     */
    ContactDirector(
        "Для настройки склада и доступа обратитесь к руководителю.",
        "Қойма мен рұқсатты баптау үшін басшыға хабарласыңыз.",
        "Contact a manager to configure the warehouse and access.",
        "Depo ve erişim ayarları için yöneticinizle iletişime geçin."
    ),
    /**
     * Distinct from RawMaterials and from FinishedProductsTitle below. The three keys carry
     * different wording, so editing one label leaves the others unchanged.
     */
    RawMaterialsAndSupplies("Сырьё и материалы", "Шикізат пен материалдар", "Raw materials and supplies", "Ham maddeler ve malzemeler"),
    FinishedProductsTitle("Готовая продукция", "Дайын өнім", "Finished products", "Bitmiş ürünler"),
    /**
     * Saving, saved and failed messages come in triples for raw material, product and recipe. The
     * progress text ends with an ellipsis, the success text is a sentence without a period, and
     * the failure text is a lowercase fragment.
     */
    SavingRawMaterial("Сохраняю сырьё…", "Шикізат сақталуда…", "Saving raw material…", "Ham madde kaydediliyor…"),
    RawMaterialSaved("Сырьё сохранено", "Шикізат сақталды", "Raw material saved", "Ham madde kaydedildi"),
    SaveRawMaterialFailed("не удалось сохранить сырьё", "шикізатты сақтау мүмкін болмады", "could not save raw material", "ham madde kaydedilemedi"),
    SavingProduct("Сохраняю продукцию…", "Өнім сақталуда…", "Saving product…", "Ürün kaydediliyor…"),
    ProductSaved("Продукция сохранена", "Өнім сақталды", "Product saved", "Ürün kaydedildi"),
    SaveProductFailed(
        "не удалось сохранить продукцию",
        "өнімді сақтау мүмкін болмады",
        "could not save product",
        "ürün kaydedilemedi"
    ),
    SavingRecipe("Сохраняю рецептуру…", "Рецептура сақталуда…", "Saving recipe…", "Reçete kaydediliyor…"),
    RecipeSaved("Рецептура сохранена", "Рецептура сақталды", "Recipe saved", "Reçete kaydedildi"),
    SaveRecipeFailed(
        "не удалось сохранить рецептуру",
        "рецептураны сақтау мүмкін болмады",
        "could not save recipe",
        "reçete kaydedilemedi"
    ),
    /**
     * {message} follows a colon. With message "could not save recipe", the English reads "Error:
     * could not save recipe".
     */
    Error("Ошибка: {message}", "Қате: {message}", "Error: {message}", "Hata: {message}"),
    /**
     * This entry and the next two word three different cancellation outcomes: cancelled, already
     * saved so not cancelled, and not confirmed with the request kept. The text of each states
     * what the user may do next, so each must only be shown for its matching result.
     */
    CancelRequestConfirmed(
        "Запрос выпуска отменён сервером. Можно создать новый выпуск.",
        "Шығару сұрауы серверде тоқтатылды. Жаңа шығаруды бастауға болады.",
        "The production request was cancelled by the server. You can start a new production run.",
        "Üretim isteği sunucu tarafından iptal edildi. Yeni bir üretim başlatabilirsiniz."
    ),
    /**
     * Tells the user that nothing was deducted twice. A change to this wording changes what the
     * user is told about stock, not just its phrasing.
     */
    CancelRequestAlreadySaved(
        "Выпуск уже сохранён сервером. Отмена не выполнена; повторного списания нет.",
        "Шығару серверде бұрын сақталған. Тоқтатылмады; қайталама есептен шығару жоқ.",
        "Production was already saved by the server. It was not cancelled and nothing was deducted twice.",
        "Üretim sunucuda zaten kaydedilmiş. İptal edilmedi ve ikinci kez düşüm yapılmadı."
    ),
    CancelRequestUnconfirmed(
        "Отмена не подтверждена. Запрос сохранён. Повторите отмену онлайн или обратитесь в поддержку.",
        "Тоқтату расталмады. Сұрау сақталды. Онлайн режимде қайталаңыз немесе қолдауға хабарласыңыз.",
        "Cancellation was not confirmed. The request is preserved. Retry online or contact support.",
        "İptal doğrulanmadı. İstek korundu. Çevrimiçi tekrar deneyin veya desteğe başvurun."
    ),
    /**
     * Takes {quantity} only, with no {unit} slot, unlike ProductionCompleted. A unit must already
     * be inside the substituted quantity if one is wanted.
     */
    ProductionRecovered(
        "Выпуск подтверждён: {quantity}. Повторного списания нет.",
        "Шығару расталды: {quantity}. Қайталама есептен шығару жоқ.",
        "Production confirmed: {quantity}. Nothing was deducted twice.",
        "Üretim doğrulandı: {quantity}. İkinci kez düşüm yapılmadı."
    ),
    /**
     * Shares its first two sentences with ProductionUnknown. The third sentence differs: this one
     * points to an online retry or support, ProductionUnknown to the pending-request check.
     */
    ProductionRecoveryUnconfirmed(
        "Статус выпуска не подтверждён. Не создавайте новый выпуск. Повторите проверку онлайн или обратитесь в поддержку.",
        "Шығару күйі расталмады. Жаңа шығаруды бастамаңыз. Онлайн тексеруді қайталаңыз немесе қолдауға хабарласыңыз.",
        "Production status is unconfirmed. Do not create another run. Retry the check online or contact support.",
        "Üretim durumu doğrulanmadı. Yeni üretim başlatmayın. Çevrimiçi kontrolü yineleyin veya desteğe başvurun."
    ),
    RunningProduction("Производство проводится…", "Өндіріс жүргізілуде…", "Running production…", "Üretim yürütülüyor…"),
    /**
     * Lowercase fragment naming the three records that must exist, in the order raw material,
     * product, recipe.
     */
    SaveDependenciesFirst(
        "сначала сохраните сырьё, продукцию и рецептуру",
        "алдымен шикізатты, өнімді және рецептураны сақтаңыз",
        "save the raw material, product and recipe first",
        "önce ham maddeyi, ürünü ve reçeteyi kaydedin"
    ),
    /**
     * A fixed sentence with no placeholders, so every use carries identical wording in the chosen
     * language.
     */
    ProductionAuditComment(
        "Производство из приложения Optio",
        "Optio қолданбасынан өндіріс",
        "Production from the Optio app",
        "Optio uygulamasından üretim"
    ),
    /**
     * With quantity "12" and unit "kg", the English reads "Production completed: 12 kg". The
     * Russian, Kazakh and Turkish forms keep the same order of the two tokens.
     */
    ProductionCompleted(
        "Производство завершено: {quantity} {unit}",
        "Өндіріс аяқталды: {quantity} {unit}",
        "Production completed: {quantity} {unit}",
        "Üretim tamamlandı: {quantity} {unit}"
    ),
    ProductionUnknown(
        "Статус выпуска не подтверждён. Не создавайте новый выпуск. Используйте проверку незавершённого выпуска.",
        "Шығару күйі расталмады. Жаңа шығаруды бастамаңыз. Аяқталмаған шығаруды тексеріңіз.",
        "Production status is unconfirmed. Do not create another run. Check the pending production request.",
        "Üretim durumu doğrulanmadı. Yeni üretim başlatmayın. Bekleyen üretim isteğini kontrol edin."
    ),
    CompletedProductionRuns("Завершённые выпуски", "Аяқталған шығарулар", "Completed production runs", "Tamamlanan üretimler"),
    ProductionFlow("Производственный контур", "Өндіріс контуры", "Production flow", "Üretim akışı"),
    /**
     * {value} is the only slot in this entry and the two after it, always placed after a colon.
     */
    RawStock("Сырьё: {value}", "Шикізат: {value}", "Raw material: {value}", "Ham madde: {value}"),
    FinishedStock("Готовая продукция: {value}", "Дайын өнім: {value}", "Finished products: {value}", "Bitmiş ürünler: {value}"),
    LoadedRecipes("Загружено рецептур: {value}", "Жүктелген рецептуралар: {value}", "Recipes loaded: {value}", "Yüklenen reçeteler: {value}"),
    NoData("Нет данных", "Дерек жоқ", "No data", "Veri yok"),
    NextActions("Ближайшие действия", "Келесі әрекеттер", "Next actions", "Sonraki adımlar"),
    /**
     * The step number is part of the text in all four languages. Reordering the three action
     * entries means editing the digits by hand.
     */
    ActionCreateProducts(
        "1. Добавить сырьё и готовую продукцию",
        "1. Шикізат пен дайын өнімді қосу",
        "1. Add raw materials and finished products",
        "1. Ham maddeleri ve bitmiş ürünleri ekleyin"
    ),
    ActionConfigureRecipe("2. Настроить рецептуру", "2. Рецептураны баптау", "2. Configure a recipe", "2. Reçeteyi yapılandırın"),
    ActionRunProduction("3. Провести выпуск продукции", "3. Өнім шығаруды жүргізу", "3. Run production", "3. Üretimi çalıştırın"),
    Documents("Документы", "Құжаттар", "Documents", "Belgeler"),
    LoadedWarehouseDocuments("Загружено складских документов: {value}", "Жүктелген қойма құжаттары: {value}", "Warehouse documents loaded: {value}", "Yüklenen depo belgeleri: {value}"),
    CompletedProductionCount("Завершённые выпуски: {value}", "Аяқталған шығарулар: {value}", "Completed production runs: {value}", "Tamamlanan üretimler: {value}"),
    /**
     * SKU stays a Latin acronym in every language. The Turkish form attaches a suffix to it with
     * an apostrophe.
     */
    SearchProducts(
        "Поиск по названию, SKU или штрихкоду",
        "Атауы, SKU немесе штрихкод бойынша іздеу",
        "Search by name, SKU or barcode",
        "Ada, SKU'ya veya barkoda göre ara"
    ),
    CreateRawMaterial("Создать сырьё", "Шикізат қосу", "Create raw material", "Ham madde oluştur"),
    CreateProduct("Создать продукцию", "Өнім қосу", "Create product", "Ürün oluştur"),
    Name("Название", "Атауы", "Name", "Ad"),
    Stock("Остаток", "Қалдық", "Stock", "Stok"),
    /**
     * The English text matches Unit below, but the Russian and Kazakh differ: this one is
     * abbreviated for narrow table headers.
     */
    UnitShort("Ед.", "Өлш. бірл.", "Unit", "Birim"),
    Cost("Себестоимость", "Өзіндік құны", "Cost", "Maliyet"),
    Price("Цена", "Баға", "Price", "Fiyat"),
    Action("Действие", "Әрекет", "Action", "İşlem"),
    RecipeSpecifications("Рецептуры / спецификации", "Рецептуралар / спецификациялар", "Recipes / specifications", "Reçeteler / özellikler"),
    RecipeDescription(
        "Сколько сырья требуется для выпуска готовой продукции",
        "Дайын өнім шығару үшін қанша шикізат қажет",
        "Raw-material requirements for finished-product output",
        "Bitmiş ürün için gereken ham madde miktarı"
    ),
    CreateRecipe("Создать рецептуру", "Рецептура қосу", "Create recipe", "Reçete oluştur"),
    /**
     * The title, the body and the two labels after them form one confirmation prompt. The body
     * states that saved production and stock movements are left in place and the request stays
     * local without server confirmation.
     */
    CancelPendingTitle(
        "Отменить незавершённый запрос?",
        "Аяқталмаған сұрауды тоқтату керек пе?",
        "Cancel the pending request?",
        "Bekleyen istek iptal edilsin mi?"
    ),
    CancelPendingBody(
        "Сервер проверит исходный запрос. Уже сохранённый выпуск и движения товаров не будут отменены. Без подтверждения сервера запрос останется в приложении.",
        "Сервер бастапқы сұрауды тексереді. Сақталған шығару мен тауар қозғалыстары тоқтатылмайды. Сервер растамаса, сұрау қолданбада қалады.",
        "The server will verify the original request. A saved production run and its stock movements will not be cancelled. Without server confirmation, the request stays in the app.",
        "Sunucu özgün isteği doğrular. Kaydedilmiş üretim ve stok hareketleri iptal edilmez. Sunucu doğrulamazsa istek uygulamada kalır."
    ),
    CheckAndCancel("Проверить и отменить", "Тексеру және тоқтату", "Check and cancel", "Kontrol et ve iptal et"),
    Back("Назад", "Артқа", "Back", "Geri"),
    ProductionRun(
        "Выпуск продукции",
        "Өнім шығару",
        "Production run",
        "Üretim"
    ),
    /**
     * Tells the user that new operations are blocked, so it belongs only where that blocking
     * actually applies.
     */
    SavedProductionReadFailed(
        "Не удалось прочитать сохранённый выпуск. Новые операции заблокированы; обратитесь в поддержку.",
        "Сақталған шығаруды оқу мүмкін болмады. Жаңа операциялар бұғатталған; қолдауға хабарласыңыз.",
        "Could not read the saved production request. New operations are blocked; contact support.",
        "Kaydedilmiş üretim isteği okunamadı. Yeni işlemler engellendi; desteğe başvurun."
    ),
    /**
     * States that the saved request is retried regardless of the form fields, so the form's
     * current values do not affect that retry.
     */
    PendingProductionNotice(
        "Есть незавершённая проверка выпуска. Сохранённый запрос будет повторён независимо от полей ниже.",
        "Аяқталмаған шығару тексеруі бар. Төмендегі өрістерге қарамастан сақталған сұрау қайталанады.",
        "A production check is pending. The saved request will be retried regardless of the fields below.",
        "Bekleyen bir üretim kontrolü var. Kaydedilmiş istek aşağıdaki alanlardan bağımsız olarak yinelenir."
    ),
    CheckPendingProduction("Проверить незавершённый выпуск", "Аяқталмаған шығаруды тексеру", "Check pending production", "Bekleyen üretimi kontrol et"),
    CancelPendingProduction("Отменить незавершённый запрос", "Аяқталмаған сұрауды тоқтату", "Cancel pending request", "Bekleyen isteği iptal et"),
    /**
     * {unit} ends the label. With unit "kg", the English reads "Quantity to produce, kg".
     */
    ProductionQuantity("Сколько изготовить, {unit}", "Қанша өндіру керек, {unit}", "Quantity to produce, {unit}", "Üretilecek miktar, {unit}"),
    RunProduction("Провести производство", "Өндірісті жүргізу", "Run production", "Üretimi çalıştır"),
    /**
     * Has the same text in every language as RawMaterialUsage below. They are separate keys, so
     * changing one does not change the other.
     */
    MaterialUsage("Расход сырья", "Шикізат шығыны", "Raw-material usage", "Ham madde kullanımı"),
    CreateRecipeFirst(
        "Для проведения производства создайте рецептуру",
        "Өндірісті жүргізу үшін рецептура жасаңыз",
        "Create a recipe before running production",
        "Üretimi çalıştırmadan önce bir reçete oluşturun"
    ),
    PerRecipe("На рецепт", "Рецептураға", "Per recipe", "Reçete başına"),
    ForProduction("На выпуск", "Шығаруға", "For production", "Üretim için"),
    AvailableInWarehouse("Доступно на складе", "Қоймада қолжетімді", "Available in warehouse", "Depoda mevcut"),
    /**
     * The labelled-value form of PerRecipe, with a {value} slot after the colon.
     */
    PerRecipeValue("На рецепт: {value}", "Рецептураға: {value}", "Per recipe: {value}", "Reçete başına: {value}"),
    ManufacturerWarehouseDocuments(
        "Складские документы производителя",
        "Өндірушінің қойма құжаттары",
        "Manufacturer warehouse documents",
        "Üretici depo belgeleri"
    ),
    WarehouseDocumentsDescription(
        "Поступление сырья, списание и выпуск готовой продукции",
        "Шикізат кірісі, есептен шығару және дайын өнім шығару",
        "Raw-material receipts, write-offs and finished-product output",
        "Ham madde girişleri, düşümler ve bitmiş ürün üretimi"
    ),
    Refresh("Обновить", "Жаңарту", "Refresh", "Yenile"),
    LatestDocuments("Последние документы", "Соңғы құжаттар", "Latest documents", "Son belgeler"),
    Number("Номер", "Нөмір", "Number", "Numara"),
    Type("Тип", "Түрі", "Type", "Tür"),
    Amount("Сумма", "Сома", "Amount", "Tutar"),
    Comment("Комментарий", "Түсініктеме", "Comment", "Yorum"),
    Saving("Сохраняю…", "Сақталуда…", "Saving…", "Kaydediliyor…"),
    /**
     * {title} leads the sentence in every language. With title "Settings", the English reads
     * "Settings: saved".
     */
    Saved("{title}: сохранено", "{title}: сақталды", "{title}: saved", "{title}: kaydedildi"),
    SaveFailed("не удалось сохранить", "сақтау мүмкін болмады", "could not save", "kaydedilemedi"),
    ManufacturerSettings("Настройки производителя", "Өндіруші баптаулары", "Manufacturer settings", "Üretici ayarları"),
    /**
     * The unit of the value, days, is stated only in the label text.
     */
    PlanningDays("Планирование производства, дней", "Өндірісті жоспарлау, күн", "Production planning, days", "Üretim planlama, gün"),
    DefaultWarehouse("Склад по умолчанию", "Әдепкі қойма", "Default warehouse", "Varsayılan depo"),
    ProductionWarehouse("Производственный склад", "Өндірістік қойма", "Production warehouse", "Üretim deposu"),
    /**
     * Describes one option covering two stock effects: consuming materials and receiving products
     * in a single operation.
     */
    SingleProductionOperation(
        "Списывать сырьё и приходовать продукцию одной операцией",
        "Шикізатты есептен шығарып, өнімді бір операциямен кіріске алу",
        "Consume materials and receive products in one operation",
        "Malzemeleri tüketip ürünleri tek işlemde teslim al"
    ),
    /**
     * {kind} follows a colon. It is filled with whatever kind label the caller supplies.
     */
    NewItem("Новая позиция: {kind}", "Жаңа позиция: {kind}", "New item: {kind}", "Yeni kalem: {kind}"),
    EditItem("Изменить позицию", "Позицияны өзгерту", "Edit item", "Kalemi düzenle"),
    Confirm("Точно?", "Растайсыз ба?", "Confirm?", "Emin misiniz?"),
    Archive("В архив", "Мұрағатқа", "Archive", "Arşivle"),
    Restore("Вернуть", "Қалпына келтіру", "Restore", "Geri yükle"),
    Sku("SKU", "SKU", "SKU", "SKU"),
    Barcode("Штрихкод", "Штрихкод", "Barcode", "Barkod"),
    Unit("Ед. изм.", "Өлшем бірлігі", "Unit", "Birim"),
    /**
     * Both price labels carry the same currency sign in all four languages, so the amounts shown
     * under them are labelled in that one currency whatever language is chosen.
     */
    PurchaseCost("Себестоимость / закуп, ₸", "Өзіндік құны / сатып алу, ₸", "Cost / purchase, ₸", "Maliyet / alış, ₸"),
    SalePrice("Цена продажи, ₸", "Сату бағасы, ₸", "Sale price, ₸", "Satış fiyatı, ₸"),
    Cancel("Отмена", "Бас тарту", "Cancel", "İptal"),
    Save("Сохранить", "Сақтау", "Save", "Kaydet"),
    NewRecipe("Новая рецептура", "Жаңа рецептура", "New recipe", "Yeni reçete"),
    RecipeName("Название рецептуры", "Рецептура атауы", "Recipe name", "Reçete adı"),
    OutputQuantity("Выход продукции", "Өнім шығымы", "Output quantity", "Ürün çıktısı"),
    FirstRawMaterial("Первое сырьё", "Бірінші шикізат", "First raw material", "İlk ham madde"),
    RawMaterialUsage("Расход сырья", "Шикізат шығыны", "Raw-material usage", "Ham madde kullanımı"),
    /**
     * Token position differs by language. With product X, Russian gives "Рецептура X" while
     * Kazakh, English and Turkish put X first. Substitution must therefore match the token by
     * name, not by position.
     */
    DefaultRecipeName(
        "Рецептура {product}",
        "{product} рецептурасы",
        "{product} recipe",
        "{product} reçetesi"
    ),
    /**
     * Holds three tokens. With quantity "10", unit "kg" and product "Bread", the English reads
     * "Output: 10 kg / Bread".
     */
    Output("Выход: {quantity} {unit} / {product}", "Шығым: {quantity} {unit} / {product}", "Output: {quantity} {unit} / {product}", "Çıktı: {quantity} {unit} / {product}"),
    /**
     * {count} is a plain number after a colon, e.g. "Materials: 3".
     */
    MaterialCount("Сырьё: {count}", "Шикізат: {count}", "Materials: {count}", "Ham madde: {count}"),
    Archived("В архиве", "Мұрағатта", "Archived", "Arşivde"),
    Edit("Изменить", "Өзгерту", "Edit", "Düzenle"),
    /**
     * This entry and the three after it are short warehouse document kind labels, used next to
     * Number, Type and Amount in document tables.
     */
    Incoming("Поступление", "Кіріс", "Receipt", "Giriş"),
    WriteOff("Списание", "Есептен шығару", "Write-off", "Düşüm"),
    Inventory("Инвентаризация", "Түгендеу", "Inventory", "Envanter"),
    InitialStock("Начальные остатки", "Бастапқы қалдықтар", "Opening stock", "Başlangıç stoku"),
    RequiredFinishedProduct(
        "Готовая продукция должна быть сохранена в базе",
        "Дайын өнім дерекқорда сақталуы керек",
        "The finished product must be saved in the database",
        "Bitmiş ürün veritabanına kaydedilmelidir"
    ),
    /**
     * {name} moves to the front in Kazakh and Turkish. With name "Flour", the English reads "Raw
     * material Flour must be saved in the database".
     */
    RequiredRawMaterial(
        "Сырьё {name} должно быть сохранено в базе",
        "{name} шикізаты дерекқорда сақталуы керек",
        "Raw material {name} must be saved in the database",
        "{name} ham maddesi veritabanına kaydedilmelidir"
    )
}
