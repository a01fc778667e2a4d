/*
 * Holds a branch's name, description and capacity, all as plain strings.
 */
package kz.torvelia.core.main_utils

internal data class BranchProfile(val name: String, val description: String, val capacity: String)
