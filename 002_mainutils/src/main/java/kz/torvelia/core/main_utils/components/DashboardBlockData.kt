/*
 * Sealed dashboard blocks with fixed ids and titles; only Tasks carries data, a list of task
 * strings.
 */
package kz.torvelia.core.main_utils.components

sealed class DashboardBlockData(val id: String, val title: String) {
    object Chart : DashboardBlockData("chart", "Баланс")
    object Table : DashboardBlockData("table", "История входов")
    object TaskHeader : DashboardBlockData("task_header", "Список задач")
    class Tasks(val tasks: List<String>) : DashboardBlockData("tasks", "Задачи")
}
