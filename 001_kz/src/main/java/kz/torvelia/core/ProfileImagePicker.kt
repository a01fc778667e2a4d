/*
 * Single-method hook that starts picking a profile image and returns nothing.
 */
package kz.torvelia.core

interface ProfileImagePicker {
    fun pick()
}
