/*
 * An organization module (its code, title and enabled flag) as stored locally for one account.
 */
package kz.torvelia.localdb

data class LocalModule(
    val accountId: String,
    val organizationId: String,
    val moduleId: String,
    val code: String,
    val title: String,
    val description: String,
    val enabled: Boolean,
    val updatedAtServer: Long?,
    val updatedAtLocal: Long,
)
