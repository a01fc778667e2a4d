/*
 * Serializable enum of the three workspaces a signed-in organization works in, each with its
 * Russian title.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
enum class BusinessModule(val title: String) {
    DISTRIBUTION("Дистрибуция"),
    RETAIL_OUTLET("Торговая точка"),
    MANUFACTURER("Производитель"),
}
