/*
 * Groups a set of text values into one immutable record: fixed labels are plain strings, and text
 * that depends on a count or a module is a function.
 */
package kz.torvelia.core.main_utils.sync

import kz.torvelia.core.operations.BootstrapRefreshModule

/**
 * Being private, it is visible only in this file. pendingShort and pendingDescription build text
 * from an Int, and moduleTitle gives a label for each BootstrapRefreshModule.
 */
internal data class DataStatusCopy(
    val title: String,
    val subtitle: String,
    val back: String,
    val ready: String,
    val offline: String,
    val updating: String,
    val updated: String,
    val dataAvailable: String,
    val noData: String,
    val refreshAll: String,
    val refreshModule: String,
    val notUpdated: String,
    val modulesTitle: String,
    val modulesSubtitle: String,
    val pendingTitle: String,
    val allSent: String,
    val pendingShort: (Int) -> String,
    val pendingDescription: (Int) -> String,
    val sendNow: String,
    val branchTitle: String,
    val branchDescription: String,
    val openOrganization: String,
    val moduleTitle: (BootstrapRefreshModule) -> String,
)
