/*
 * Supplies Kazakh, English and Turkish copies for the Russian texts of the report screens, using
 * the Russian text itself as the key. readyReportText is the only entry point. It first looks the
 * Russian string up in readyReportCopies. Next it asks readyReportPatternText, which walks
 * readyReportPatterns for texts whose tail varies, such as a count or an error message, and builds
 * a copy from the match. Only when both fail does it fall back to the Russian text. Both tables
 * are private and built once, so lookups share no mutable state.
 */
package kz.torvelia.core.main_utils.reports

import kz.torvelia.core.i18n.localizedUiText

/**
 * Resolves the display text for a Russian source string. The lookup key is ru exactly as passed,
 * so a caller with placeholders must pass the template, for example "Отчёты по всей компании ·
 * {module}" with "module" to a value, not a string already filled in. A filled string misses the
 * exact table and is translated only if some pattern covers it. Exact entries win over patterns:
 * "Готово" gives the "Ready" copy, while "Готово: 3" reaches the pattern and gives "Completed: 3".
 * values may be empty, and each pair is a placeholder name without braces followed by its
 * replacement.
 */
internal fun readyReportText(
    ru: String,
    vararg values: Pair<String, String>,
): String {
    // Unknown texts are returned in Russian with their placeholders filled in.
    val copy = readyReportCopies[ru] ?: readyReportPatternText(ru) ?: return values.fold(ru) { text, (key, value) ->
        text.replace("{$key}", value)
    }
    // The Russian original and the three copies are passed on with the same values. The template
    // copies in readyReportCopies spell their placeholders ({module}, {name}, {amount}, {days},
    // {severity}, {value}) identically in every language, matching the keys callers pass. For a
    // copy built by readyReportPatternText, the captured text is already inside kk, en and tr.
    // values is still forwarded unchanged in that case. The spread operator is needed because
    // values arrives as an array and localizedUiText takes a vararg.
    return localizedUiText(
        ru = ru,
        kk = copy.kk,
        en = copy.en,
        tr = copy.tr,
        values = *values,
    )
}

/**
 * Returns the copy of the first pattern whose regex matches the entire Russian text, with the
 * captured text in place of {value} in each language. It returns null when no pattern matches. The
 * captured part is inserted as it is and is not translated. So "Клиентов: 12" becomes "Customers:
 * 12" in English and "Musteriler: 12" in Turkish, but any Russian words inside the capture stay
 * Russian in every language.
 */
private fun readyReportPatternText(ru: String): ReadyReportCopy? {
    // The loop stops at the first entire match, so the order of readyReportPatterns decides the
    // result when two entries fit. For example, "Oldest: 12 дн" matches both "^Oldest: (.+) дн$"
    // and the later "^(.+) дн$". Because the specific entry comes first, the Kazakh result is "Ең
    // ескі: 12 күн". If the generic entry came first, the result would be "Oldest: 12 күн", with
    // the English prefix left untranslated. The list is scanned linearly on every call that misses
    // the exact table.
    for (pattern in readyReportPatterns) {
        // matchEntire requires the regex to cover the whole string, so a text with extra words
        // before or after a known form is not matched, on top of the ^ and $ anchors the patterns
        // carry. With the default regex options, a dot does not match line breaks, so a value
        // spanning several lines fails every pattern and falls through to the Russian fallback.
        // Each (.+) needs at least one character. For example, "Дней: " with nothing after the
        // colon matches no pattern and is not an exact key either, so it comes back in Russian.
        val match = pattern.regex.matchEntire(ru) ?: continue
        // groupValues holds the whole match at index 0 followed by the capture groups, so drop(1)
        // leaves only the groups and firstOrNull takes the first one. Every entry in
        // readyReportPatterns has exactly one group, including the CSV entry whose single group
        // spans "name · count", so value is always that capture. A pattern with no group would
        // yield an empty string through orEmpty, and any group after the first would be ignored.
        val value = match.groupValues.drop(1).firstOrNull().orEmpty()
        // Only the literal token {value} is replaced. replace changes every occurrence, so a
        // template may use the token more than once. All three languages receive the same captured
        // text, which keeps numbers, file names and backend messages identical across the copies.
        // Because this copy is built fresh on every call instead of coming from the table, the
        // returned ReadyReportCopy is never shared between calls.
        return ReadyReportCopy(
            kk = pattern.kk.replace("{value}", value),
            en = pattern.en.replace("{value}", value),
            tr = pattern.tr.replace("{value}", value),
        )
    }
    // Null tells readyReportText that neither table knows the text. In that case it returns the
    // Russian string with its values filled in and does not call localizedUiText.
    return null
}

/**
 * Each entry pairs an anchored regex with one capture group and three templates, given in the
 * order Kazakh, English, Turkish, that each contain {value}. Specific forms must stay ahead of the
 * catch-all suffix entries. Take "CSV открыт: sales.csv · 42 строк · UTF-8": the CSV entry
 * captures "sales.csv · 42" and yields "CSV opened: sales.csv · 42 rows · UTF-8". The later "^(.+)
 * строк · UTF-8$" would instead capture "CSV открыт: sales.csv · 42" and keep the Russian prefix.
 * The plain "^CSV открыт: (.+)$" sits after both and catches CSV texts without a row count. In
 * "дн\\.$" the dot is escaped, so it matches only a literal period.
 */
private val readyReportPatterns = listOf(
    ReadyReportPattern(Regex("^Источник: backend/cache · (.+)$"), "Дереккөз: backend/cache · {value}", "Source: backend/cache · {value}", "Kaynak: backend/cache · {value}"),
    ReadyReportPattern(Regex("^Документов: (.+)$"), "Құжаттар: {value}", "Documents: {value}", "Belgeler: {value}"),
    ReadyReportPattern(Regex("^Клиентов: (.+)$"), "Клиенттер: {value}", "Customers: {value}", "Musteriler: {value}"),
    ReadyReportPattern(Regex("^Чеков: (.+)$"), "Чектер: {value}", "Receipts: {value}", "Fisler: {value}"),
    ReadyReportPattern(Regex("^Смен: (.+)$"), "Ауысымдар: {value}", "Shifts: {value}", "Vardiyalar: {value}"),
    ReadyReportPattern(Regex("^Складов: (.+)$"), "Қоймалар: {value}", "Warehouses: {value}", "Depolar: {value}"),
    ReadyReportPattern(Regex("^Доступно: (.+)$"), "Қолжетімді: {value}", "Available: {value}", "Kullanilabilir: {value}"),
    ReadyReportPattern(Regex("^Операций: (.+)$"), "Операциялар: {value}", "Operations: {value}", "Islemler: {value}"),
    ReadyReportPattern(Regex("^Дней: (.+)$"), "Күндер: {value}", "Days: {value}", "Gunler: {value}"),
    ReadyReportPattern(Regex("^Просрочка: (.+)$"), "Мерзімі өткен: {value}", "Overdue: {value}", "Gecikmis: {value}"),
    ReadyReportPattern(Regex("^Лимит: (.+)$"), "Лимит: {value}", "Limit: {value}", "Limit: {value}"),
    ReadyReportPattern(Regex("^План: (.+)$"), "Жоспар: {value}", "Plan: {value}", "Plan: {value}"),
    ReadyReportPattern(Regex("^Заказов: (.+)$"), "Тапсырыстар: {value}", "Orders: {value}", "Siparisler: {value}"),
    ReadyReportPattern(Regex("^Чеков истории: (.+)$"), "Тарих чектері: {value}", "Historical receipts: {value}", "Gecmis fisler: {value}"),
    ReadyReportPattern(Regex("^Готово: (.+)$"), "Дайын: {value}", "Completed: {value}", "Tamamlandi: {value}"),
    ReadyReportPattern(Regex("^Oldest: (.+) дн$"), "Ең ескі: {value} күн", "Oldest: {value} days", "En eski: {value} gun"),
    ReadyReportPattern(Regex("^Horizon: (.+) дней$"), "Көкжиек: {value} күн", "Horizon: {value} days", "Ufuk: {value} gun"),
    ReadyReportPattern(Regex("^(.+) дн$"), "{value} күн", "{value} days", "{value} gun"),
    ReadyReportPattern(Regex("^(.+) дн\\.$"), "{value} күн", "{value} days", "{value} gun"),
    ReadyReportPattern(Regex("^CSV открыт: (.+ · [0-9]+) строк · UTF-8$"), "CSV ашылды: {value} жол · UTF-8", "CSV opened: {value} rows · UTF-8", "CSV acildi: {value} satir · UTF-8"),
    ReadyReportPattern(Regex("^(.+) строк · UTF-8$"), "{value} жол · UTF-8", "{value} rows · UTF-8", "{value} satir · UTF-8"),
    ReadyReportPattern(Regex("^Превышен: (.+)$"), "Асты: {value}", "Exceeded: {value}", "Asildi: {value}"),
    ReadyReportPattern(Regex("^БИН/ИИН: (.+)$"), "БСН/ЖСН: {value}", "BIN/IIN: {value}", "BIN/IIN: {value}"),
    ReadyReportPattern(Regex("^Backend stock report обновлен: (.+)$"), "Backend stock report жаңартылды: {value}", "Backend stock report refreshed: {value}", "Backend stok raporu yenilendi: {value}"),
    ReadyReportPattern(Regex("^Backend stock report недоступен: (.+)$"), "Backend stock report қолжетімсіз: {value}", "Backend stock report is unavailable: {value}", "Backend stok raporu kullanilamiyor: {value}"),
    ReadyReportPattern(Regex("^Backend cash report обновлен: (.+)$"), "Backend cash report жаңартылды: {value}", "Backend cash report refreshed: {value}", "Backend kasa raporu yenilendi: {value}"),
    ReadyReportPattern(Regex("^Backend cash report недоступен: (.+)$"), "Backend cash report қолжетімсіз: {value}", "Backend cash report is unavailable: {value}", "Backend kasa raporu kullanilamiyor: {value}"),
    ReadyReportPattern(Regex("^Backend draft обновлен: (.+)$"), "Backend draft жаңартылды: {value}", "Backend draft refreshed: {value}", "Backend taslagi yenilendi: {value}"),
    ReadyReportPattern(Regex("^Backend draft недоступен: (.+)$"), "Backend draft қолжетімсіз: {value}", "Backend draft is unavailable: {value}", "Backend taslagi kullanilamiyor: {value}"),
    ReadyReportPattern(Regex("^Backend tax profile обновлен: (.+)$"), "Backend tax profile жаңартылды: {value}", "Backend tax profile refreshed: {value}", "Backend vergi profili yenilendi: {value}"),
    ReadyReportPattern(Regex("^Backend tax profile недоступен: (.+)$"), "Backend tax profile қолжетімсіз: {value}", "Backend tax profile is unavailable: {value}", "Backend vergi profili kullanilamiyor: {value}"),
    ReadyReportPattern(Regex("^Backend forecast обновлен: (.+)$"), "Backend forecast жаңартылды: {value}", "Backend forecast refreshed: {value}", "Backend tahmini yenilendi: {value}"),
    ReadyReportPattern(Regex("^Backend forecast недоступен: (.+)$"), "Backend forecast қолжетімсіз: {value}", "Backend forecast is unavailable: {value}", "Backend tahmini kullanilamiyor: {value}"),
    ReadyReportPattern(Regex("^CSV открыт: (.+)$"), "CSV ашылды: {value}", "CSV opened: {value}", "CSV acildi: {value}"),
    ReadyReportPattern(Regex("^CSV export недоступен: (.+)$"), "CSV export қолжетімсіз: {value}", "CSV export is unavailable: {value}", "CSV disari aktarma kullanilamiyor: {value}"),
    ReadyReportPattern(Regex("^Alert: (.+)$"), "Ескерту: {value}", "Alert: {value}", "Uyari: {value}"),
)

/**
 * Keys are compared as whole strings, with no trimming or case folding. Spelling with е or ё
 * ("Отчет", "Отчёт"), trailing periods and ellipses all count, and "Оплата" and "Оплаты" are
 * separate entries. Each value lists Kazakh, English and Turkish in that order. Template keys such
 * as "{value} дн" serve the unfilled form, while a filled "5 дн" misses here and is handled by the
 * "(.+) дн" pattern. Because this table is checked first, "Дней" and "Просрочка" get the copies
 * listed here, while "Дней: 4" and "Просрочка: 4" reach their patterns. mapOf keeps the last value
 * for a repeated key, so adding an existing text silently replaces its earlier copy.
 */
private val readyReportCopies = mapOf(
    "Продажи" to ReadyReportCopy("Сатылымдар", "Sales", "Satislar"),
    "Остатки" to ReadyReportCopy("Қалдықтар", "Stock", "Stok"),
    "Оплаты" to ReadyReportCopy("Төлемдер", "Payments", "Odemeler"),
    "Оплата" to ReadyReportCopy("Төлем", "Payment", "Odeme"),
    "Долги" to ReadyReportCopy("Қарыздар", "Debts", "Borclar"),
    "Касса" to ReadyReportCopy("Касса", "Cash desk", "Kasa"),
    "Форма 910" to ReadyReportCopy("910 нысаны", "Form 910", "Form 910"),
    "Налоги" to ReadyReportCopy("Салықтар", "Taxes", "Vergiler"),
    "НДС товары" to ReadyReportCopy("ҚҚС тауарлары", "Product VAT", "Urun KDV"),
    "Рейтинг ТП" to ReadyReportCopy("СӨ рейтингі", "Sales rep ranking", "Satis temsilcisi siralamasi"),
    "Прогноз" to ReadyReportCopy("Болжам", "Forecast", "Tahmin"),
    "Конструктор" to ReadyReportCopy("Конструктор", "Builder", "Olusturucu"),
    "Операционные" to ReadyReportCopy("Операциялық", "Operations", "Operasyon"),
    "Финансы и налоги" to ReadyReportCopy("Қаржы және салықтар", "Finance and taxes", "Finans ve vergiler"),
    "Источник" to ReadyReportCopy("Дереккөз", "Source", "Kaynak"),
    "Аналитика" to ReadyReportCopy("Аналитика", "Analytics", "Analitik"),
    "Ключевые показатели компании из backend и локального cache" to ReadyReportCopy("Backend және жергілікті cache деректерінен компанияның негізгі көрсеткіштері", "Company KPIs from the backend and local cache", "Backend ve yerel cache verilerinden sirket KPI'lari"),
    "Продажи, возвраты, средний чек и товарная детализация" to ReadyReportCopy("Сатылымдар, қайтарымдар, орташа чек және тауар детализациясы", "Sales, returns, average receipt, and product details", "Satislar, iadeler, ortalama fis ve urun detaylari"),
    "Остатки, стоимость склада и риск дефицита" to ReadyReportCopy("Қалдықтар, қойма құны және тапшылық қаупі", "Stock, warehouse value, and shortage risk", "Stok, depo degeri ve eksiklik riski"),
    "Оплаты клиентов, суммы, способы и статусы проведения" to ReadyReportCopy("Клиент төлемдері, сомалар, тәсілдер және өткізу мәртебелері", "Customer payments, amounts, methods, and posting status", "Musteri odemeleri, tutarlar, yontemler ve kayit durumu"),
    "Дебиторская задолженность и просроченные платежи" to ReadyReportCopy("Дебиторлық берешек және мерзімі өткен төлемдер", "Accounts receivable and overdue payments", "Alacaklar ve gecikmis odemeler"),
    "Касса, способы оплаты, возвраты и сверка смен" to ReadyReportCopy("Касса, төлем тәсілдері, қайтарымдар және ауысым салыстыруы", "Cash desk, payment methods, returns, and shift reconciliation", "Kasa, odeme yontemleri, iadeler ve vardiya mutabakati"),
    "Подготовка оборота для бухгалтерской сверки" to ReadyReportCopy("Бухгалтерлік салыстыру үшін айналымды дайындау", "Turnover preparation for accounting reconciliation", "Muhasebe mutabakati icin ciro hazirligi"),
    "Налоговые реквизиты и готовность организации" to ReadyReportCopy("Салық деректемелері және ұйымның дайындығы", "Tax details and organization readiness", "Vergi bilgileri ve organizasyon hazirligi"),
    "НДС и налоговые признаки товарного каталога" to ReadyReportCopy("Тауар каталогының ҚҚС және салық белгілері", "VAT and tax attributes of the product catalog", "Urun katalogunun KDV ve vergi nitelikleri"),
    "Результаты и конверсия торговых представителей" to ReadyReportCopy("Сауда өкілдерінің нәтижелері мен конверсиясы", "Sales representative results and conversion", "Satis temsilcisi sonuclari ve donusum"),
    "Прогноз продаж, пополнения и риска out-of-stock" to ReadyReportCopy("Сатылым, толықтыру және out-of-stock қаупінің болжамы", "Sales, replenishment, and out-of-stock risk forecast", "Satis, ikmal ve stoksuz kalma riski tahmini"),
    "Собственный отчёт: поля, фильтры, preview и экспорт" to ReadyReportCopy("Жеке есеп: өрістер, сүзгілер, preview және экспорт", "Custom report: fields, filters, preview, and export", "Ozel rapor: alanlar, filtreler, onizleme ve disari aktarma"),
    "Центр отчётов" to ReadyReportCopy("Есептер орталығы", "Report center", "Rapor merkezi"),
    "Готовые отчёты и свой конструктор" to ReadyReportCopy("Дайын есептер және жеке конструктор", "Ready reports and a custom builder", "Hazir raporlar ve ozel olusturucu"),
    "Отчёты по всей компании · {module}" to ReadyReportCopy("Бүкіл компания бойынша есептер · {module}", "Company-wide reports · {module}", "Sirket geneli raporlar · {module}"),
    "Обновить оплаты" to ReadyReportCopy("Төлемдерді жаңарту", "Refresh payments", "Odemeleri yenile"),
    "Загружаю оплаты..." to ReadyReportCopy("Төлемдер жүктелуде...", "Loading payments...", "Odemeler yukleniyor..."),
    "С" to ReadyReportCopy("Бастап", "From", "Baslangic"),
    "По" to ReadyReportCopy("Дейін", "To", "Bitis"),
    "Поиск" to ReadyReportCopy("Іздеу", "Search", "Ara"),
    "Фильтр" to ReadyReportCopy("Сүзгі", "Filter", "Filtre"),
    "Обновить остатки" to ReadyReportCopy("Қалдықтарды жаңарту", "Refresh stock", "Stogu yenile"),
    "Скрыть статус" to ReadyReportCopy("Күйді жасыру", "Hide status", "Durumu gizle"),
    "С даты" to ReadyReportCopy("Күннен бастап", "From date", "Baslangic tarihi"),
    "По дату" to ReadyReportCopy("Күнге дейін", "To date", "Bitis tarihi"),
    "Клиент" to ReadyReportCopy("Клиент", "Customer", "Musteri"),
    "Филиал ID" to ReadyReportCopy("Филиал ID", "Branch ID", "Sube ID"),
    "ТП/ответственный" to ReadyReportCopy("СӨ/жауапты", "Sales rep/owner", "Satis temsilcisi/sorumlu"),
    "Только просрочка" to ReadyReportCopy("Тек мерзімі өткен", "Overdue only", "Yalnizca gecikmis"),
    "Лимит превышен" to ReadyReportCopy("Лимит асқан", "Limit exceeded", "Limit asildi"),
    "Применить" to ReadyReportCopy("Қолдану", "Apply", "Uygula"),
    "Backend debtors report пока пуст." to ReadyReportCopy("Backend берешек есебі әзірге бос.", "The backend debtors report is empty.", "Backend borclular raporu bos."),
    "Документы" to ReadyReportCopy("Құжаттар", "Documents", "Belgeler"),
    "Старейший" to ReadyReportCopy("Ең ескі", "Oldest", "En eski"),
    "Details сохраняют текущие фильтры отчета" to ReadyReportCopy("Толық мәліметтер ағымдағы есеп сүзгілерін сақтайды", "Details preserve the current report filters", "Ayrintilar mevcut rapor filtrelerini korur"),
    "Закрыть" to ReadyReportCopy("Жабу", "Close", "Kapat"),
    "Загружаю детализацию..." to ReadyReportCopy("Толық мәліметтер жүктелуде...", "Loading details...", "Ayrintilar yukleniyor..."),
    "Выберите строку дебитора." to ReadyReportCopy("Дебитор жолын таңдаңыз.", "Select a debtor row.", "Bir borclu satiri secin."),
    "Обновить кассу" to ReadyReportCopy("Кассаны жаңарту", "Refresh cash report", "Kasa raporunu yenile"),
    "Обновить 910" to ReadyReportCopy("910 нысанын жаңарту", "Refresh form 910", "Form 910'u yenile"),
    "Обновить налоги" to ReadyReportCopy("Салықтарды жаңарту", "Refresh taxes", "Vergileri yenile"),
    "Профиль организации пока не загружен. Обнови синхронизацию." to ReadyReportCopy("Ұйым профилі әлі жүктелмеді. Синхрондауды жаңартыңыз.", "The organization profile is not loaded yet. Refresh synchronization.", "Organizasyon profili henuz yuklenmedi. Senkronizasyonu yenileyin."),
    "ТП" to ReadyReportCopy("СӨ", "Sales rep", "Satis temsilcisi"),
    "Обновить прогноз" to ReadyReportCopy("Болжамды жаңарту", "Refresh forecast", "Tahmini yenile"),
    "Alert: {name} · {amount} · {days} дн · {severity}" to ReadyReportCopy("Ескерту: {name} · {amount} · {days} күн · {severity}", "Alert: {name} · {amount} · {days} days · {severity}", "Uyari: {name} · {amount} · {days} gun · {severity}"),
    "Касса точнее работает, когда продажи/оплаты имеют payment method: CASH, CARD, KASPI или BANK." to ReadyReportCopy("Сатылымдарда/төлемдерде CASH, CARD, KASPI немесе BANK payment method болғанда касса дәлірек жұмыс істейді.", "Cash reporting is more accurate when sales/payments have a payment method: CASH, CARD, KASPI, or BANK.", "Satislar/odemeler CASH, CARD, KASPI veya BANK payment method icerdiginde kasa raporu daha dogru calisir."),
    "Это не налоговая декларация. Экран собирает проверочный пакет: период, продажи, возвраты и суммы по дням для передачи бухгалтеру." to ReadyReportCopy("Бұл салық декларациясы емес. Экран бухгалтерге беру үшін тексеру пакетін жинайды: кезең, сатылымдар, қайтарымдар және күндер бойынша сомалар.", "This is not a tax return. The screen assembles a review package with the period, sales, returns, and daily amounts for the accountant.", "Bu bir vergi beyannamesi degildir. Ekran muhasebeciye iletmek icin donem, satis, iade ve gunluk tutarlardan olusan bir kontrol paketi hazirlar."),
    "Эти поля уже есть в клиентском контракте. Когда backend начнет отдавать taxRegime, vatPayer, cashRegisterNumber и legalAddress, экран заполнится без доработки UI." to ReadyReportCopy("Бұл өрістер клиенттік келісімшартта бар. Backend taxRegime, vatPayer, cashRegisterNumber және legalAddress қайтара бастағанда экран UI-ды өзгертпей толтырылады.", "These fields are already in the client contract. When the backend starts returning taxRegime, vatPayer, cashRegisterNumber, and legalAddress, the screen will populate without UI changes.", "Bu alanlar istemci sozlesmesinde zaten var. Backend taxRegime, vatPayer, cashRegisterNumber ve legalAddress dondurmeye basladiginda ekran UI degisikligi olmadan dolacak."),
    "Заказы привязываются к ТП по торговой точке из визитов. Когда backend добавит employeeId в документы, рейтинг станет точнее." to ReadyReportCopy("Тапсырыстар сапарлардағы сауда нүктесі арқылы сауда өкіліне байланысады. Backend құжаттарға employeeId қосқанда рейтинг дәлірек болады.", "Orders are linked to sales representatives through the outlet in visits. The ranking will become more accurate when the backend adds employeeId to documents.", "Siparisler ziyaretlerdeki satis noktasi uzerinden satis temsilcisine baglanir. Backend belgelere employeeId eklediginde siralama daha dogru olur."),
    "Это быстрый операционный прогноз: средняя дневная продажа берется из документов SALE, запас считается по stock balance. Позже можно заменить на backend ML/seasonality без изменения места в UI." to ReadyReportCopy("Бұл жедел операциялық болжам: орташа күндік сатылым SALE құжаттарынан алынады, қор stock balance бойынша есептеледі. Кейін UI орнын өзгертпей backend ML/seasonality үлгісіне ауыстыруға болады.", "This is a quick operational forecast: average daily sales come from SALE documents and stock is calculated from stock balance. It can later be replaced with backend ML/seasonality without changing the UI placement.", "Bu hizli bir operasyon tahminidir: ortalama gunluk satis SALE belgelerinden, stok ise stock balance verisinden hesaplanir. Daha sonra UI konumu degismeden backend ML/seasonality ile degistirilebilir."),
    "Нет доступа к оплатам клиентов." to ReadyReportCopy("Клиент төлемдеріне қолжетімділік жоқ.", "You do not have access to customer payments.", "Musteri odemelerine erisiminiz yok."),
    "Оплаты клиентов недоступны." to ReadyReportCopy("Клиент төлемдері қолжетімсіз.", "Customer payments are unavailable.", "Musteri odemeleri kullanilamiyor."),
    "Оплаты клиентов" to ReadyReportCopy("Клиент төлемдері", "Customer payments", "Musteri odemeleri"),
    "Read-only журнал реальных оплат из backend" to ReadyReportCopy("Backend-тен нақты төлемдердің read-only журналы", "Read-only log of actual backend payments", "Backend gercek odemelerinin salt okunur gunlugu"),
    "Оплат" to ReadyReportCopy("Төлемдер", "Payments", "Odemeler"),
    "записей" to ReadyReportCopy("жазба", "records", "kayit"),
    "Сумма" to ReadyReportCopy("Сома", "Amount", "Tutar"),
    "по всем статусам" to ReadyReportCopy("барлық мәртебе бойынша", "across all statuses", "tum durumlarda"),
    "Проведено" to ReadyReportCopy("Өткізілді", "Posted", "Kaydedildi"),
    "Требует проверки" to ReadyReportCopy("Тексеруді қажет етеді", "Needs review", "Inceleme gerekiyor"),
    "не ACCEPTED" to ReadyReportCopy("ACCEPTED емес", "not ACCEPTED", "ACCEPTED degil"),
    "Номер" to ReadyReportCopy("Нөмір", "Number", "Numara"),
    "Дата" to ReadyReportCopy("Күні", "Date", "Tarih"),
    "Способ" to ReadyReportCopy("Тәсіл", "Method", "Yontem"),
    "Статус" to ReadyReportCopy("Мәртебе", "Status", "Durum"),
    "Оплат пока нет. Здесь появятся проведенные клиентские оплаты без возможности изменения бухгалтером." to ReadyReportCopy("Әзірге төлем жоқ. Мұнда бухгалтер өзгерте алмайтын өткізілген клиент төлемдері көрінеді.", "There are no payments yet. Posted customer payments will appear here as read-only entries.", "Henuz odeme yok. Kaydedilen musteri odemeleri burada salt okunur olarak gorunur."),
    "нет синхронизации" to ReadyReportCopy("синхрондау жоқ", "not synchronized", "senkronize degil"),
    "Реальный KPI" to ReadyReportCopy("Нақты KPI", "Actual KPIs", "Gercek KPI'lar"),
    "Дебиторка" to ReadyReportCopy("Дебиторлық берешек", "Receivables", "Alacaklar"),
    "Данные взяты из локального bootstrap cache после backend-синхронизации." to ReadyReportCopy("Деректер backend синхрондауынан кейін жергілікті bootstrap cache-тен алынды.", "Data comes from the local bootstrap cache after backend synchronization.", "Veriler backend senkronizasyonundan sonra yerel bootstrap onbelleginden alinir."),
    "Данные пока не загружены. Открой синхронизацию и обнови рабочий набор." to ReadyReportCopy("Деректер әлі жүктелмеді. Синхрондауды ашып, жұмыс жиынын жаңартыңыз.", "Data has not been loaded yet. Open synchronization and refresh the working set.", "Veriler henuz yuklenmedi. Senkronizasyonu acin ve calisma setini yenileyin."),
    "Backend sales report недоступен" to ReadyReportCopy("Backend sales report қолжетімсіз", "Backend sales report is unavailable", "Backend satis raporu kullanilamiyor"),
    "Отчет продаж" to ReadyReportCopy("Сатылым есебі", "Sales report", "Satis raporu"),
    "Документы, фильтры, KPI и детализация продаж" to ReadyReportCopy("Құжаттар, сүзгілер, KPI және сатылым детализациясы", "Documents, filters, KPIs, and sales details", "Belgeler, filtreler, KPI'lar ve satis ayrintilari"),
    "Документ" to ReadyReportCopy("Құжат", "Document", "Belge"),
    "Товар" to ReadyReportCopy("Тауар", "Product", "Urun"),
    "Кол-во" to ReadyReportCopy("Саны", "Quantity", "Miktar"),
    "Чеки" to ReadyReportCopy("Чектер", "Receipts", "Fisler"),
    "Без товара" to ReadyReportCopy("Тауарсыз", "No product", "Urun yok"),
    "По выбранным фильтрам продаж нет." to ReadyReportCopy("Таңдалған сүзгілер бойынша сатылым жоқ.", "No sales match the selected filters.", "Secili filtrelere uygun satis yok."),
    "Товарная детализация пока пустая." to ReadyReportCopy("Тауар детализациясы әзірге бос.", "Product details are empty for now.", "Urun ayrintilari simdilik bos."),
    "Отчет остатков" to ReadyReportCopy("Қалдық есебі", "Stock report", "Stok raporu"),
    "Низкий запас, dead stock и стоимость склада" to ReadyReportCopy("Төмен қор, dead stock және қойма құны", "Low stock, dead stock, and warehouse value", "Dusuk stok, olu stok ve depo degeri"),
    "Остаток" to ReadyReportCopy("Қалдық", "Stock", "Stok"),
    "Стоимость" to ReadyReportCopy("Құны", "Value", "Deger"),
    "Склад" to ReadyReportCopy("Қойма", "Warehouse", "Depo"),
    "Резерв" to ReadyReportCopy("Резерв", "Reserved", "Rezerve"),
    "Дней" to ReadyReportCopy("Күн", "Days", "Gun"),
    "Backend stock report пока пуст." to ReadyReportCopy("Backend stock report әзірге бос.", "Backend stock report is empty.", "Backend stok raporu bos."),
    "Отчет дебиторки" to ReadyReportCopy("Дебиторлық берешек есебі", "Receivables report", "Alacak raporu"),
    "Задолженность, просрочка, aging buckets и лимиты клиентов" to ReadyReportCopy("Берешек, мерзімі өткен қарыз, aging buckets және клиент лимиттері", "Debt, overdue amounts, aging buckets, and customer limits", "Borc, gecikme, aging buckets ve musteri limitleri"),
    "Долг" to ReadyReportCopy("Қарыз", "Debt", "Borc"),
    "Просрочка" to ReadyReportCopy("Мерзімі өткен", "Overdue", "Gecikmis"),
    "Лимит" to ReadyReportCopy("Лимит", "Limit", "Limit"),
    "Старый документ" to ReadyReportCopy("Ескі құжат", "Oldest document", "En eski belge"),
    "Действия" to ReadyReportCopy("Әрекеттер", "Actions", "Eylemler"),
    "Без клиента" to ReadyReportCopy("Клиентсіз", "No customer", "Musteri yok"),
    "Дебитор" to ReadyReportCopy("Дебитор", "Debtor", "Borclu"),
    "Не срок" to ReadyReportCopy("Мерзімі келмеген", "Not yet due", "Vadesi gelmedi"),
    "Поле" to ReadyReportCopy("Өріс", "Field", "Alan"),
    "Значение" to ReadyReportCopy("Мән", "Value", "Deger"),
    "Ответственный" to ReadyReportCopy("Жауапты", "Owner", "Sorumlu"),
    "Кредитный лимит" to ReadyReportCopy("Несие лимиті", "Credit limit", "Kredi limiti"),
    "Да" to ReadyReportCopy("Иә", "Yes", "Evet"),
    "Нет" to ReadyReportCopy("Жоқ", "No", "Hayir"),
    "Старейший документ" to ReadyReportCopy("Ең ескі құжат", "Oldest document", "En eski belge"),
    "Последняя оплата" to ReadyReportCopy("Соңғы төлем", "Latest payment", "Son odeme"),
    "Нет основной информации." to ReadyReportCopy("Негізгі ақпарат жоқ.", "No primary information is available.", "Temel bilgi yok."),
    "Срок" to ReadyReportCopy("Мерзім", "Due date", "Vade"),
    "Оплачено" to ReadyReportCopy("Төленді", "Paid", "Odendi"),
    "Распределено" to ReadyReportCopy("Бөлінді", "Allocated", "Dagitildi"),
    "Переплата" to ReadyReportCopy("Артық төлем", "Overpayment", "Fazla odeme"),
    "Метод" to ReadyReportCopy("Әдіс", "Method", "Yontem"),
    "История распределения оплат пуста." to ReadyReportCopy("Төлемдерді бөлу тарихы бос.", "Payment allocation history is empty.", "Odeme dagitim gecmisi bos."),
    "Нет unpaid документов по выбранным фильтрам." to ReadyReportCopy("Таңдалған сүзгілер бойынша unpaid құжаттар жоқ.", "There are no unpaid documents for the selected filters.", "Secili filtrelerde unpaid belge yok."),
    "Кассовый отчет" to ReadyReportCopy("Касса есебі", "Cash report", "Kasa raporu"),
    "Касса, оплаты, возвраты и сверка смен" to ReadyReportCopy("Касса, төлемдер, қайтарымдар және ауысым салыстыруы", "Cash desk, payments, returns, and shift reconciliation", "Kasa, odemeler, iadeler ve vardiya mutabakati"),
    "Возвраты" to ReadyReportCopy("Қайтарымдар", "Returns", "Iadeler"),
    "Наличные" to ReadyReportCopy("Қолма-қол", "Cash", "Nakit"),
    "Карта" to ReadyReportCopy("Карта", "Card", "Kart"),
    "Кассир" to ReadyReportCopy("Кассир", "Cashier", "Kasiyer"),
    "Без кассира" to ReadyReportCopy("Кассирсіз", "No cashier", "Kasiyer yok"),
    "Backend cash report пока пуст." to ReadyReportCopy("Backend cash report әзірге бос.", "Backend cash report is empty.", "Backend kasa raporu bos."),
    "Продажи всего" to ReadyReportCopy("Барлық сатылым", "Total sales", "Toplam satis"),
    "Не размечено" to ReadyReportCopy("Белгіленбеген", "Unclassified", "Siniflandirilmadi"),
    "Нужен payment method" to ReadyReportCopy("Payment method қажет", "Payment method required", "Payment method gerekli"),
    "Безнал" to ReadyReportCopy("Қолма-қолсыз", "Non-cash", "Nakitsiz"),
    "Кассовых данных пока нет. Нужны продажи или платежные документы с методом оплаты." to ReadyReportCopy("Әзірге касса деректері жоқ. Төлем әдісі бар сатылым немесе төлем құжаттары қажет.", "There is no cash data yet. Sales or payment documents with a payment method are required.", "Henuz kasa verisi yok. Odeme yontemi olan satis veya odeme belgeleri gerekir."),
    "Форма 910 · подготовка" to ReadyReportCopy("910 нысаны · дайындық", "Form 910 · preparation", "Form 910 · hazirlik"),
    "Черновик оборота для сверки с бухгалтером" to ReadyReportCopy("Бухгалтермен салыстыруға арналған айналым жобасы", "Turnover draft for accountant reconciliation", "Muhasebeci mutabakati icin ciro taslagi"),
    "Net оборот" to ReadyReportCopy("Таза айналым", "Net turnover", "Net ciro"),
    "Коррекции" to ReadyReportCopy("Түзетулер", "Corrections", "Duzeltmeler"),
    "Проверка" to ReadyReportCopy("Тексеру", "Check", "Kontrol"),
    "Плательщик НДС" to ReadyReportCopy("ҚҚС төлеуші", "VAT payer", "KDV mukellefi"),
    "Не плательщик НДС" to ReadyReportCopy("ҚҚС төлеуші емес", "Not a VAT payer", "KDV mukellefi degil"),
    "Без НДС" to ReadyReportCopy("ҚҚС-сыз", "No VAT", "KDV yok"),
    "Инфо" to ReadyReportCopy("Ақпарат", "Info", "Bilgi"),
    "Без tax metadata" to ReadyReportCopy("Tax metadata жоқ", "No tax metadata", "Tax metadata yok"),
    "Готово" to ReadyReportCopy("Дайын", "Ready", "Hazir"),
    "Backend draft пуст." to ReadyReportCopy("Backend draft бос.", "Backend draft is empty.", "Backend taslagi bos."),
    "Оборот" to ReadyReportCopy("Айналым", "Turnover", "Ciro"),
    "Налоговый профиль" to ReadyReportCopy("Салық профилі", "Tax profile", "Vergi profili"),
    "Базовые реквизиты для кассы, НДС и бухгалтерской сверки" to ReadyReportCopy("Касса, ҚҚС және бухгалтерлік салыстыруға арналған негізгі деректемелер", "Core details for cash, VAT, and accounting reconciliation", "Kasa, KDV ve muhasebe mutabakati icin temel bilgiler"),
    "Режим" to ReadyReportCopy("Режим", "Regime", "Rejim"),
    "НДС" to ReadyReportCopy("ҚҚС", "VAT", "KDV"),
    "Готовность" to ReadyReportCopy("Дайындық", "Readiness", "Hazirlik"),
    "БИН/ИИН" to ReadyReportCopy("БСН/ЖСН", "BIN/IIN", "BIN/IIN"),
    "Не указано" to ReadyReportCopy("Көрсетілмеген", "Not specified", "Belirtilmedi"),
    "Не указана" to ReadyReportCopy("Көрсетілмеген", "Not specified", "Belirtilmedi"),
    "Юридический адрес" to ReadyReportCopy("Заңды мекенжай", "Legal address", "Yasal adres"),
    "Товары с НДС" to ReadyReportCopy("ҚҚС бар тауарлар", "Products with VAT", "KDV'li urunler"),
    "Товары без НДС" to ReadyReportCopy("ҚҚС-сыз тауарлар", "Products without VAT", "KDV'siz urunler"),
    "Налоговый профиль backend пока пуст." to ReadyReportCopy("Backend салық профилі әзірге бос.", "Backend tax profile is empty.", "Backend vergi profili bos."),
    "Форма" to ReadyReportCopy("Нысан", "Form", "Form"),
    "Ставка берется из товаров/документов" to ReadyReportCopy("Мөлшерлеме тауарлардан/құжаттардан алынады", "Rate comes from products/documents", "Oran urunlerden/belgelerden alinir"),
    "Для фискальных чеков" to ReadyReportCopy("Фискалдық чектер үшін", "For fiscal receipts", "Mali fisler icin"),
    "Режим налогообложения" to ReadyReportCopy("Салық салу режимі", "Tax regime", "Vergi rejimi"),
    "Телефон" to ReadyReportCopy("Телефон", "Phone", "Telefon"),
    "Налоговый профиль пока пуст." to ReadyReportCopy("Салық профилі әзірге бос.", "Tax profile is empty.", "Vergi profili bos."),
    "НДС и налоговые поля товаров" to ReadyReportCopy("Тауарлардың ҚҚС және салық өрістері", "Product VAT and tax fields", "Urun KDV ve vergi alanlari"),
    "Проверка карточек товара и строк документов" to ReadyReportCopy("Тауар карточкалары мен құжат жолдарын тексеру", "Review product cards and document lines", "Urun kartlarini ve belge satirlarini kontrol etme"),
    "Товары" to ReadyReportCopy("Тауарлар", "Products", "Urunler"),
    "В cache каталога" to ReadyReportCopy("Каталог cache-інде", "In catalog cache", "Katalog onbelleginde"),
    "С НДС" to ReadyReportCopy("ҚҚС-пен", "With VAT", "KDV'li"),
    "Ставка указана" to ReadyReportCopy("Мөлшерлеме көрсетілген", "Rate specified", "Oran belirtildi"),
    "Без налогов" to ReadyReportCopy("Салықсыз", "No tax metadata", "Vergi bilgisi yok"),
    "Нужно заполнить" to ReadyReportCopy("Толтыру қажет", "Needs completion", "Doldurulmali"),
    "Категория" to ReadyReportCopy("Санат", "Category", "Kategori"),
    "В документах" to ReadyReportCopy("Құжаттарда", "In documents", "Belgelerde"),
    "Товары пока не загружены. Обнови каталог в синхронизации." to ReadyReportCopy("Тауарлар әлі жүктелмеді. Синхрондауда каталогты жаңартыңыз.", "Products have not been loaded yet. Refresh the catalog in synchronization.", "Urunler henuz yuklenmedi. Senkronizasyonda katalogu yenileyin."),
    "Визиты" to ReadyReportCopy("Сапарлар", "Visits", "Ziyaretler"),
    "Конверсия" to ReadyReportCopy("Конверсия", "Conversion", "Donusum"),
    "Ранг" to ReadyReportCopy("Орын", "Rank", "Sira"),
    "Клиенты" to ReadyReportCopy("Клиенттер", "Customers", "Musteriler"),
    "План %" to ReadyReportCopy("Жоспар %", "Plan %", "Plan %"),
    "Без ТП" to ReadyReportCopy("СӨ жоқ", "No sales rep", "Satis temsilcisi yok"),
    "Backend ranking пока пуст: нужны визиты и продажи." to ReadyReportCopy("Backend ranking әзірге бос: сапарлар мен сатылымдар қажет.", "Backend ranking is empty: visits and sales are required.", "Backend siralamasi bos: ziyaret ve satis gerekir."),
    "Для выбранного ТП документов нет." to ReadyReportCopy("Таңдалған СӨ үшін құжат жоқ.", "There are no documents for the selected sales rep.", "Secili satis temsilcisi icin belge yok."),
    "Клиентская детализация выбранного ТП пуста." to ReadyReportCopy("Таңдалған СӨ клиент детализациясы бос.", "Customer details for the selected sales rep are empty.", "Secili satis temsilcisinin musteri ayrintilari bos."),
    "План" to ReadyReportCopy("Жоспар", "Plan", "Plan"),
    "Всего визитов" to ReadyReportCopy("Барлық сапар", "Total visits", "Toplam ziyaret"),
    "С визитами/заказами" to ReadyReportCopy("Сапарлары/тапсырыстары бар", "With visits/orders", "Ziyaretli/siparisli"),
    "Заказы" to ReadyReportCopy("Тапсырыстар", "Orders", "Siparisler"),
    "Пропущено" to ReadyReportCopy("Өткізіп жіберілді", "Missed", "Kacirildi"),
    "Рейтинг пока пуст: нужны визиты или продажи с клиентами." to ReadyReportCopy("Рейтинг әзірге бос: сапарлар немесе клиенттермен сатылымдар қажет.", "The ranking is empty: visits or customer sales are required.", "Siralama bos: ziyaret veya musterili satis gerekir."),
    "Прогноз пополнения и продаж" to ReadyReportCopy("Толықтыру және сатылым болжамы", "Replenishment and sales forecast", "Ikmal ve satis tahmini"),
    "Черновой расчет по истории продаж и текущим остаткам" to ReadyReportCopy("Сатылым тарихы мен ағымдағы қалдықтар бойынша алдын ала есеп", "Draft calculation from sales history and current stock", "Satis gecmisi ve mevcut stoktan taslak hesaplama"),
    "SKU в риске" to ReadyReportCopy("Тәуекелдегі SKU", "SKU at risk", "Riskli SKU"),
    "Прогноз qty" to ReadyReportCopy("Болжамды саны", "Forecast quantity", "Tahmini miktar"),
    "Прогноз ₸" to ReadyReportCopy("Болжам ₸", "Forecast ₸", "Tahmin ₸"),
    "Прод/день" to ReadyReportCopy("Сат/күн", "Sales/day", "Satis/gun"),
    "Дата риска" to ReadyReportCopy("Тәуекел күні", "Risk date", "Risk tarihi"),
    "Риск" to ReadyReportCopy("Тәуекел", "Risk", "Risk"),
    "Заказать" to ReadyReportCopy("Тапсырыс беру", "Order", "Siparis ver"),
    "Единиц" to ReadyReportCopy("Бірлік", "Units", "Birim"),
    "Прогноз 30д" to ReadyReportCopy("30 күндік болжам", "30-day forecast", "30 gunluk tahmin"),
    "По продажам" to ReadyReportCopy("Сатылымдар бойынша", "From sales", "Satislara gore"),
    "Хватит" to ReadyReportCopy("Жетеді", "Days left", "Yeter"),
    "30 дней" to ReadyReportCopy("30 күн", "30 days", "30 gun"),
    "Backend forecast пока пуст: нужны чеки, товары и остатки." to ReadyReportCopy("Backend forecast әзірге бос: чектер, тауарлар және қалдықтар қажет.", "Backend forecast is empty: receipts, products, and stock are required.", "Backend tahmini bos: fisler, urunler ve stok gerekir."),
    "Остатка на 7 дней" to ReadyReportCopy("7 күндік қор", "Seven days of stock", "7 gunluk stok"),
    "Прогноз пока не построен: нужны продажи с товарами и остатки по складу." to ReadyReportCopy("Болжам әлі құрылмады: тауарлы сатылымдар және қойма қалдықтары қажет.", "The forecast is not built yet: itemized sales and warehouse stock are required.", "Tahmin henuz olusturulmadi: urunlu satislar ve depo stogu gerekir."),
    "без даты" to ReadyReportCopy("күнсіз", "no date", "tarih yok"),
    "Продаж пока нет. После синхронизации документы SALE появятся здесь." to ReadyReportCopy("Әзірге сатылым жоқ. Синхрондаудан кейін SALE құжаттары осында көрінеді.", "There are no sales yet. SALE documents will appear here after synchronization.", "Henuz satis yok. SALE belgeleri senkronizasyondan sonra burada gorunur."),
    "Остатки пока не загружены. Обнови модуль остатков в синхронизации." to ReadyReportCopy("Қалдықтар әлі жүктелмеді. Синхрондауда қалдық модулін жаңартыңыз.", "Stock has not been loaded yet. Refresh the stock module in synchronization.", "Stok henuz yuklenmedi. Senkronizasyonda stok modulunu yenileyin."),
    "нет продаж" to ReadyReportCopy("сатылым жоқ", "no sales", "satis yok"),
    "999+ дн" to ReadyReportCopy("999+ күн", "999+ days", "999+ gun"),
    "{value}% включен" to ReadyReportCopy("{value}% қосылған", "{value}% included", "%{value} dahil"),
    "{value}% сверху" to ReadyReportCopy("үстінен {value}%", "{value}% added", "%{value} ek"),
    "{value} дн" to ReadyReportCopy("{value} күн", "{value} days", "{value} gun"),
    "не указан" to ReadyReportCopy("көрсетілмеген", "not specified", "belirtilmedi"),
    "Проверить" to ReadyReportCopy("Тексеру", "Review", "Kontrol et"),
    "период не определен" to ReadyReportCopy("кезең анықталмаған", "period is not defined", "donem tanimli degil"),
    "Готовлю CSV..." to ReadyReportCopy("CSV дайындалуда...", "Preparing CSV...", "CSV hazirlaniyor..."),
    "CSV export недоступен на этом устройстве." to ReadyReportCopy("Бұл құрылғыда CSV export қолжетімсіз.", "CSV export is unavailable on this device.", "Bu cihazda CSV disari aktarma kullanilamiyor."),
    "CSV export недоступен." to ReadyReportCopy("CSV export қолжетімсіз.", "CSV export is unavailable.", "CSV disari aktarma kullanilamiyor."),
    "Детализация клиента недоступна." to ReadyReportCopy("Клиент детализациясы қолжетімсіз.", "Customer details are unavailable.", "Musteri ayrintilari kullanilamiyor."),
    "Нет доступа к финансовым отчетам." to ReadyReportCopy("Қаржылық есептерге қолжетімділік жоқ.", "You do not have access to financial reports.", "Finansal raporlara erisiminiz yok."),
    "Backend debtors report недоступен." to ReadyReportCopy("Backend debtors report қолжетімсіз.", "Backend debtors report is unavailable.", "Backend borclular raporu kullanilamiyor."),
    "Backend ranking недоступен" to ReadyReportCopy("Backend ranking қолжетімсіз", "Backend ranking is unavailable", "Backend siralamasi kullanilamiyor"),
    "Загружаю backend stock report..." to ReadyReportCopy("Backend stock report жүктелуде...", "Loading backend stock report...", "Backend stok raporu yukleniyor..."),
    "Обновляю backend stock report..." to ReadyReportCopy("Backend stock report жаңартылуда...", "Refreshing backend stock report...", "Backend stok raporu yenileniyor..."),
    "Загружаю backend cash report..." to ReadyReportCopy("Backend cash report жүктелуде...", "Loading backend cash report...", "Backend kasa raporu yukleniyor..."),
    "Обновляю backend cash report..." to ReadyReportCopy("Backend cash report жаңартылуда...", "Refreshing backend cash report...", "Backend kasa raporu yenileniyor..."),
    "Загружаю backend draft..." to ReadyReportCopy("Backend draft жүктелуде...", "Loading backend draft...", "Backend taslagi yukleniyor..."),
    "Обновляю backend draft..." to ReadyReportCopy("Backend draft жаңартылуда...", "Refreshing backend draft...", "Backend taslagi yenileniyor..."),
    "Загружаю backend tax profile..." to ReadyReportCopy("Backend tax profile жүктелуде...", "Loading backend tax profile...", "Backend vergi profili yukleniyor..."),
    "Обновляю налоговый профиль..." to ReadyReportCopy("Салық профилі жаңартылуда...", "Refreshing tax profile...", "Vergi profili yenileniyor..."),
    "Загружаю backend forecast..." to ReadyReportCopy("Backend forecast жүктелуде...", "Loading backend forecast...", "Backend tahmini yukleniyor..."),
    "Обновляю backend forecast..." to ReadyReportCopy("Backend forecast жаңартылуда...", "Refreshing backend forecast...", "Backend tahmini yenileniyor..."),
    "Действие: {value}" to ReadyReportCopy("Әрекет: {value}", "Action: {value}", "Eylem: {value}"),
    "Интервал давности" to ReadyReportCopy("Мерзім аралығы", "Aging bucket", "Vade araligi"),
    "Предупреждения: {value}" to ReadyReportCopy("Ескертулер: {value}", "Warnings: {value}", "Uyarilar: {value}"),
    "Проблема: {value}" to ReadyReportCopy("Мәселе: {value}", "Issue: {value}", "Sorun: {value}"),
)
