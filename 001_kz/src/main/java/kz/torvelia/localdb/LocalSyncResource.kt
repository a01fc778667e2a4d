/*
 * The kinds of workspace data whose local sync progress is kept per branch.
 */
package kz.torvelia.localdb

enum class LocalSyncResource { Organizations, Branches, Modules, Warehouses }
