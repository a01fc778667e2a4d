/*
 * Enumerates selectable app icons. Each storageId serves as the preference value and the resource
 * file name.
 */
package kz.torvelia.core.main_utils

enum class AppIconOption(
    val storageId: String,
    val iosAlternateName: String?
) {
    Primary("primary", null),
    DeepBlue("deep_blue", "OptioDeepBlue"),
    Light("light", "OptioLight"),
    Black("black", "OptioBlack"),
    Gold("gold", "OptioGold"),
    Green("green", "OptioGreen"),
    Purple("purple", "OptioPurple"),
    Gradient("gradient", "OptioGradient");

    companion object {
        /**
         * A null or unknown id falls back to Primary.
         */
        fun fromStorageId(value: String?): AppIconOption =
            values().firstOrNull { it.storageId == value } ?: Primary
    }
}
