/*
 * Describes one counterparty, a person or a legal entity, as an immutable value. The record
 * carries identity, contact, location, sales, credit, contract and account fields. Being a data
 * class, equality covers every field, so changes are made with copy instead of in place.
 */
package kz.torvelia.core.main_utils.partners.model.data

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, only id, fullName, companyName, phone, address, responsibleSalesRep
 * and responsibleExpeditor must appear when decoding. Any other missing key takes its default.
 * Nothing ties isPhysicalPerson to type or to bin and iin, so callers must keep them consistent
 * themselves. A missing lastLoginAt is null, while createdAt falls back to 0L.
 */
@Serializable
data class Counterparty(
    val id: String,
    val fullName: String,          // ФИО или Назв. юр.лица
    val companyName: String,       // Компания/Организация
    val isPhysicalPerson: Boolean = true, // Физическое лицо (true) или Юр.лицо (false)
    val type: String = "Физ. лицо",
    val bin: String? = null,
    val iin: String? = null,
    val phone: String,             // Телефон
    val email: String = "",        // Электронная почта
    val temporaryPassword: String = "", // Временный пароль
    val address: String,           // Адрес
    val branchId: String = "",
    val branchName: String = "",
    val assignedUserId: String = "",
    val assignedUserName: String = "",
    val organizationId: String = "", // Идентификатор организации к которой принадлежит контрагент
    val startTime: String = "00:00", // Время начала работы (00:00 по умолчанию)
    val endTime: String = "00:00",   // Время окончания работы (00:00 по умолчанию)
    val latitude: String = "",
    val longitude: String = "",
    val twoGisUrl: String = "",
    val comment: String = "",
    val responsibleSalesRep: String, // Ответственный торговый представитель
    val responsibleExpeditor: String, // Ответственный экспедитор
    val salesChannel: String = "Современный", // Канал продаж
    val potentialAbc: String = "\u0412 - Средний", // Потенциал ABC
    val pointCategory: String = "Частный", // Категория точки
    val balance: Double = 0.0,     // Баланс счета
    val creditLimitTenge: Long = 0L, // Кредитный лимит в тенге
    val paymentTermDays: Int = 0,  // Отсрочка платежа (дни)
    val contractNumber: String = "", // Номер договора
    val contractDate: String = "", // Дата договора
    val contractStatus: String = "", // Статус договора
    val createdAt: Long = 0L, // Дата создания (timestamp)
    val lastLoginAt: Long? = null, // Дата последнего входа (timestamp)
    val birthDate: String = "", // Дата рождения
    val departmentName: String = "", // Название отдела
    val employeeProfileStatus: String = "", // Статус профиля сотрудника
    val userAccountStatus: String = "", // Статус аккаунта сотрудника
    val permissionCount: Int = 0, // Количество доступов у аккаунта сотрудника
    val warehouseCount: Int = 0, // Количество закрепленных складов
    val status: String = "Активен",  // Статус
    val role: String = "Клиент"      // Роль
)
