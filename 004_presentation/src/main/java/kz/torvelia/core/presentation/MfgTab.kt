/*
 * Names three tabs, each tied to the MfgText key for its label.
 */
package kz.torvelia.core.presentation

internal enum class MfgTab(val text: MfgText) {
    Jobs(MfgText.Jobs),
    History(MfgText.History),
    Reports(MfgText.Reports)
}
