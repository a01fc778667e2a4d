package kz.torvelia.core.main_utils.admin

private data class ConsoleTableSort(
    val columnId: String,
    val ascending: Boolean = true,
)
