/*
 * Single-method hook that starts a permission request and returns no result.
 */
package kz.torvelia.core

interface PermissionRequestLauncher {
    fun request()
}
