/*
 * Compile-time string constants for the privacy policy and account deletion web pages.
 */
package kz.torvelia.core

object OptioPublicLinks {
    const val PRIVACY_POLICY: String = "https://api.company.example/privacy"
    const val ACCOUNT_DELETION: String = "https://api.company.example/account-deletion"
}
