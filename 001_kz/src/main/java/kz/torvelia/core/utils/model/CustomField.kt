package kz.torvelia.core.utils.model

import kotlinx.serialization.Serializable

/**
 * Пользовательское поле
 */
@Serializable
data class CustomField(
    val id: String,
    val label: String,
    val value: String = "",
    val isRequired: Boolean = false
)
