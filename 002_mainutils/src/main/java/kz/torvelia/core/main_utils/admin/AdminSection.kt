/*
 * Enumerates the admin console sections; declaration order fixes each constant's ordinal.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.ui.graphics.vector.ImageVector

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

internal fun AdminSection.navigationIcon(): ImageVector = when (this) {
    AdminSection.OVERVIEW -> Icons.Filled.Dashboard
    AdminSection.USERS -> Icons.Filled.People
    AdminSection.COMPANIES -> Icons.Filled.Business
    AdminSection.IMPORT -> Icons.Filled.Upload
    AdminSection.IP -> Icons.Filled.Person
    AdminSection.TOO -> Icons.Filled.AccountBalance
    AdminSection.SETTINGS -> Icons.Filled.Settings
    AdminSection.BACKEND -> Icons.Filled.Dns
    AdminSection.JOBS -> Icons.Filled.Work
    AdminSection.AUDIT -> Icons.Filled.History
    AdminSection.RELEASES -> Icons.Filled.NewReleases
    AdminSection.ALERTS -> Icons.Filled.NotificationsActive
    AdminSection.DISTRIBUTORS -> Icons.Filled.LocalShipping
    AdminSection.RETAIL -> Icons.Filled.Store
    AdminSection.MANUFACTURERS -> Icons.Filled.Factory
}
