/*
 * Whether the locally stored workspace of an account is one confirmed branch or the organization's
 * administration level.
 */
package kz.torvelia.localdb

enum class LocalWorkspaceMode { Branch, Administration }
