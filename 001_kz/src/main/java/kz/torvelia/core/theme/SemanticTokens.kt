/*
 * Maps role names to strings, and get throws when a role is absent.
 */
package kz.torvelia.core.theme

class SemanticTokens(private val roles: Map<String, String>) {
    fun get(role: String): String = roles.getValue(role)
}
