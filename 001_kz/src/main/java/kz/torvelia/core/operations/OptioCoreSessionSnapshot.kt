/*
 * Carries one session's token, account and organization ids. As a plain class it compares by
 * identity, so every setSession call yields a distinct session.
 */
package kz.torvelia.core.operations

/** Session identity; equality is by instance and the text form is redacted. */
class OptioCoreSessionSnapshot(
    val token: String,
    val userId: String,
    val organizationId: String,
) {
    val owner: OfflineSyncOwner
        get() = OfflineSyncOwner(userId = userId, organizationId = organizationId)

    override fun toString(): String = "OptioCoreSessionSnapshot(redacted)"
}
