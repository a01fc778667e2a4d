/*
 * Holds the fixed UI strings for the manufacturing screens as enum constants, each carrying one
 * translation per language in constructor order ru, kk, en, tr. Nothing is computed: a caller
 * picks a constant and reads the property for the active language. Adding a language means adding
 * a constructor parameter and a value to every constant, or the enum will not compile.
 */
package kz.torvelia.core.presentation

/**
 * Localized UI text for the manufacturer ("Производство") module in ru, kk, en and tr.
 */
internal enum class MfgText(val ru: String, val kk: String, val en: String, val tr: String) {
    /**
     * Top-level section titles for the module: the job list, the production history and reports.
     */
    Jobs("Задания", "Тапсырмалар", "Jobs", "İş emirleri"),
    History("Журнал выпусков", "Өнім шығару журналы", "Production history", "Üretim geçmişi"),
    Reports("Отчёты", "Есептер", "Reports", "Raporlar"),
    /**
     * Actions that start a new job, a new recipe, or a further version of an existing recipe.
     */
    NewPlan("Создать задание", "Тапсырма жасау", "Plan a job", "İş emri oluştur"),
    NewRecipe("Новая рецептура", "Жаңа рецептура", "New recipe", "Yeni reçete"),
    Version("Новая версия", "Жаңа нұсқа", "New version", "Yeni sürüm"),

    /**
     * Version above is the action; Versions labels the list of past versions, and Instructions
     * labels the recipe's process card.
     */
    Versions("История версий", "Нұсқалар тарихы", "Version history", "Sürüm geçmişi"),
    Instructions("Технологическая карта", "Технологиялық карта", "Process instructions", "İşlem talimatı"),

    /**
     * Plan and Fact label planned against actual figures, Done marks a posted operation, and Empty
     * is shown when a filtered period returns nothing.
     */
    Plan("План", "Жоспар", "Plan", "Plan"),
    Fact("Факт", "Нақты", "Actual", "Gerçekleşen"),
    Done("Проведено", "Өткізілді", "Posted", "İşlendi"),
    Empty("За выбранный период данных нет", "Таңдалған кезеңде деректер жоқ", "No data in this period", "Bu dönemde veri yok"),

    /**
     * Date field labels state the expected YYYY-MM-DD input format, spelled with each language's
     * own letters.
     */
    From("С (ГГГГ-ММ-ДД)", "Басталуы (ЖЖЖЖ-АА-КК)", "From (YYYY-MM-DD)", "Başlangıç (YYYY-AA-GG)"),
    To("По (ГГГГ-ММ-ДД)", "Аяқталуы (ЖЖЖЖ-АА-КК)", "To (YYYY-MM-DD)", "Bitiş (YYYY-AA-GG)"),
    Filters("Фильтры", "Сүзгілер", "Filters", "Filtreler"),
    Apply("Применить", "Қолдану", "Apply", "Uygula"),
    /**
     * All labels the choice that applies no warehouse filter.
     */
    All("Все склады", "Барлық қоймалар", "All warehouses", "Tüm depolar"),

    Open("Открыть задание", "Тапсырманы ашу", "Open job", "İş emrini aç"),
    /**
     * Posting form labels: good output and rejects are entered separately, with a reason for
     * rejects and a batch number and expiry for the output.
     */
    Post("Провести выпуск", "Өнім шығаруды өткізу", "Post production", "Üretimi işle"),
    Good("Годный выпуск", "Жарамды өнім", "Good output", "Sağlam ürün"),
    Reject("Брак", "Ақау", "Rejects", "Fire"),
    RejectReason("Причина брака", "Ақау себебі", "Reject reason", "Fire nedeni"),
    Batch("Номер партии", "Партия нөмірі", "Batch number", "Parti numarası"),
    Expiry("Годен до (ГГГГ-ММ-ДД)", "Жарамды (ЖЖЖЖ-АА-КК)", "Expiry (YYYY-MM-DD)", "Son kullanım (YYYY-AA-GG)"),
    /**
     * Loss is worded as a part of the consumed amount, not as an extra quantity.
     */
    Actual("Израсходовано", "Жұмсалды", "Consumed", "Tüketim"),
    Loss("Из них потери", "Оның ішінде шығын", "Of which lost", "Bunun içindeki kayıp"),
    Confirm("Подтверждаю фактические количества", "Нақты мөлшерді растаймын", "Confirm actual quantities", "Gerçek miktarları onaylıyorum"),
    Close("Закрыть", "Жабу", "Close", "Kapat"),
    Cost("Себестоимость", "Өзіндік құн", "Cost", "Maliyet"),
    /**
     * Unknown means a value could not be obtained, unlike Empty, which means the period simply has
     * no data.
     */
    Unknown("Нет данных", "Деректер жоқ", "Unavailable", "Veri yok"),
    Output("Выпуск продукции", "Өнім шығару", "Finished output", "Ürün çıktısı"),
    Consumption("Расход сырья", "Шикізат шығыны", "Material consumption", "Ham madde tüketimi"),

    PlannedOn("Плановая дата (ГГГГ-ММ-ДД)", "Жоспар күні (ЖЖЖЖ-АА-КК)", "Planned date (YYYY-MM-DD)", "Planlanan tarih (YYYY-AA-GG)"),
    Note("Комментарий", "Түсініктеме", "Note", "Not"),
    Search("Поиск товара по названию или SKU", "Атауы немесе SKU бойынша іздеу", "Find by product name or SKU", "Ürün adı veya SKU ile ara"),
    Find("Найти", "Табу", "Find", "Bul"),
    Title("Название", "Атауы", "Name", "Ad"),
    Add("Добавить сырьё", "Шикізат қосу", "Add material", "Ham madde ekle"),
    Remove("Убрать", "Алып тастау", "Remove", "Kaldır"),
    Publish("Опубликовать", "Жариялау", "Publish", "Yayımla"),
    Quantity("Количество", "Мөлшер", "Quantity", "Miktar"),

    /**
     * More asks the user to narrow the filters when a list is cut short, Prerequisites explains
     * why a job cannot be planned yet, and Busy shows while a save runs.
     */
    More("Уточните период или склад для остальных операций", "Қалған операциялар үшін кезеңді немесе қойманы нақтылаңыз", "Narrow the dates or warehouse to see more", "Diğer işlemler için tarihleri veya depoyu daraltın"),
    Prerequisites("Для задания нужны склад и опубликованная рецептура", "Тапсырма үшін қойма мен жарияланған рецептура қажет", "A warehouse and published recipe are required", "Bir depo ve yayımlanmış reçete gerekir"),
    Busy("Сохраняем…", "Сақтауда…", "Saving…", "Kaydediliyor…"),
    Check("Обновить состояние", "Күйді жаңарту", "Refresh status", "Durumu yenile");
}
