/*
 * Holds one user's account, organization, branch and access data as an immutable value. Every
 * field has a default, so a profile can be built with no arguments and adjusted through copy.
 */
package kz.torvelia.core.utils.model.data

/**
 * Nullable text fields need null checks, while the permission list, flags, avatar, birthDate and
 * preferredLanguage fields are non-null and default to empty or false.
 */
data class UserProfile(
    val bin: String? = "000000000000",
    val companyTag: String? = "@examplecompany",
    val username: String? = "demo_user",
    val pin: String? = "123456",
    val role: Role? = Role.Руководитель,
    val module: String? = "Distributor",
    val subRole: String? = null,
    val branch: String? = null,
    val phone: String? = null,
    val organizationId: String? = null,
    val branchId: String? = null,
    val branchName: String? = null,
    val email: String? = "demo.user@mail.example",
    val permissions: List<String> = emptyList(),
    // Если `true`, список `permissions` можно считать полной картой прав.
    val permissionsAuthoritative: Boolean = false,
    val accessRole: String? = null,
    val avatarId: String = "",
    val avatarUrl: String = "",
    val birthDate: String = "",
    val preferredLanguage: String = "",
    /**
     * Поддержка в режиме только для чтения.
     */
    val readOnlySupport: Boolean = false,
)
