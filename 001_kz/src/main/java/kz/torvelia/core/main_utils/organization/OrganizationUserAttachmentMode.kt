/*
 * Says whether a user list shows users already attached or users still available to attach.
 */
package kz.torvelia.core.main_utils.organization

internal enum class OrganizationUserAttachmentMode { ATTACHED, AVAILABLE }
