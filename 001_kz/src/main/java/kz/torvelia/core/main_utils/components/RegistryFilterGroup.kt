/*
 * One filter group: its id, heading, the label for "all", and its options.
 */
package kz.torvelia.core.main_utils.components

data class RegistryFilterGroup(
    val id: String,
    val title: String,
    val allLabel: String,
    val options: List<RegistryFilterOption>
)
