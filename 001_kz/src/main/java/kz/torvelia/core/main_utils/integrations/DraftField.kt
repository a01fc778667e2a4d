/*
 * Describes one editable draft input, optionally restricted to supplied option pairs.
 */
package kz.torvelia.core.main_utils.integrations

internal data class DraftField(
    val id: String,
    val title: String,
    val initial: String = "",
    val options: List<Pair<String, String>>? = null,
)
