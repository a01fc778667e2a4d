/*
 * An organization as stored locally for one account.
 */
package kz.torvelia.localdb

data class LocalOrganization(
    val accountId: String,
    val organizationId: String,
    val name: String,
    val binOrIin: String,
    val status: String,
    val module: String,
    val businessType: String,
    val currencyCode: String,
    val createdAtServer: Long?,
    val updatedAtServer: Long,
)
