/*
 * Enumerates the admin console sections; declaration order fixes each constant's ordinal.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.core.i18n.localizedUiText

internal enum class AdminSection { OVERVIEW, USERS, COMPANIES, IMPORT, IP, TOO, SETTINGS, BACKEND, JOBS, AUDIT, RELEASES, ALERTS, DISTRIBUTORS, RETAIL, MANUFACTURERS }

internal fun getLocalizedTitle(section: AdminSection): String = when (section) {
    AdminSection.OVERVIEW -> localizedUiText("Обзор", "Шолу", "Overview", "Genel bakış")
    AdminSection.USERS -> localizedUiText("Пользователи", "Пайдаланушылар", "Users", "Kullanıcılar")
    AdminSection.COMPANIES -> localizedUiText("Компании", "Компаниялар", "Companies", "Şirketler")
    AdminSection.IMPORT -> localizedUiText("Импорт", "Импорт", "Import", "İçe aktarma")
    AdminSection.IP -> localizedUiText("ИП", "ЖК", "Sole proprietors", "Şahıs işletmeleri")
    AdminSection.TOO -> localizedUiText("ТОО", "ЖШС", "LLPs", "Limited şirketler")
    AdminSection.SETTINGS -> localizedUiText("Настройки", "Баптаулар", "Settings", "Ayarlar")
    AdminSection.BACKEND -> localizedUiText("Сервер", "Сервер", "Backend", "Sunucu")
    AdminSection.JOBS -> localizedUiText("Задачи", "Тапсырмалар", "Jobs", "Görevler")
    AdminSection.AUDIT -> localizedUiText("Аудит", "Аудит", "Audit", "Denetim")
    AdminSection.RELEASES -> localizedUiText("Релизы", "Релиздер", "Releases", "Sürümler")
    AdminSection.ALERTS -> localizedUiText("Оповещения", "Ескертулер", "Alerts", "Uyarılar")
    AdminSection.DISTRIBUTORS -> localizedUiText("Дистрибьюторы", "Дистрибьюторлар", "Distributors", "Distribütörler")
    AdminSection.RETAIL -> localizedUiText("Розница", "Бөлшек сауда", "Retail", "Perakende")
    AdminSection.MANUFACTURERS -> localizedUiText("Производители", "Өндірушілер", "Manufacturers", "Üreticiler")
}
