/*
 * Serializable enum of an organization's state in the platform console; only ACTIVE organizations
 * sign in and take top-ups.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
enum class OrganizationStatus {
    ACTIVE,
    BLOCKED,
}
