/*
 * Maps a theme choice between its stored key, its display title and an enum value, falling back to
 * SYSTEM whenever nothing matches.
 */
package kz.torvelia.core.theme

enum class OptioThemeMode(
    val storageValue: String,
    val title: String,
) {
    SYSTEM(
        storageValue = "system",
        title = "Системная",
    ),
    LIGHT(
        storageValue = "light",
        title = "Светлая",
    ),
    DARK(
        storageValue = "dark",
        title = "Тёмная",
    );

    companion object {
        /**
         * Matches the stored key exactly or the title in any letter case, so "DARK" matches
         * neither and yields SYSTEM, as does null.
         */
        fun fromStorage(value: String?): OptioThemeMode {
            return entries.firstOrNull { mode ->
                mode.storageValue == value || mode.title.equals(value, ignoreCase = true)
            } ?: SYSTEM
        }

        fun fromTitle(title: String): OptioThemeMode {
            // Treats 'ё' and 'е' as the same letter when matching titles
            return entries.firstOrNull { mode ->
                mode.title == title || mode.title.replace('ё', 'е') == title.replace('ё', 'е')
            } ?: SYSTEM
        }
    }
}
