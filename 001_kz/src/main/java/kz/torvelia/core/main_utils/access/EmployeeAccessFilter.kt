/*
 * Three-way filter choice: all employees, only active, or only blocked.
 */
package kz.torvelia.core.main_utils.access

internal enum class EmployeeAccessFilter {
    All,
    Active,
    Blocked
}
