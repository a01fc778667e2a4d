/*
 * Lists reconciliation actions, each pairing a wire string with a display title.
 */
package kz.torvelia.core.main_utils.integrations

enum class ReconciliationActionKind(
    val wireValue: String,
    val title: String,
) {
    /**
     * Run is the only entry whose title differs from its wire value.
     */
    Run("run", "Run scan"),
    Replay("replay", "Replay"),
    Map("map", "Map"),
    Ignore("ignore", "Ignore"),
}
