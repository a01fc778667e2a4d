/*
 * Lists the employee detail tabs in a fixed order, each with its own display title; ordinal
 * follows declaration order.
 */
package kz.torvelia.core.main_utils.access

enum class EmployeeAccessDetailTab(val title: String) {
    Info("Инфо"),
    Access("Доступ"),
    Branches("Филиалы"),
    Roles("Роли"),
    Permissions("Права"),
    Devices("Устройства"),
    Sessions("Сессии"),
    History("История")
}
