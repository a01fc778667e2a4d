/*
 * One filter choice: the id identifies it and the label is what is displayed.
 */
package kz.torvelia.core.main_utils.components

data class RegistryFilterOption(
    val id: String,
    val label: String
)
