/*
 * Switches the desktop app icon and remembers the choice in user preferences. apply loads the
 * option's PNG from resources. On the AWT event thread it then sets that image on the taskbar,
 * when supported, and on every open frame, and saves the storage id. restore reapplies the saved
 * choice via current. onResult gets null on success, otherwise an error message.
 */
package kz.torvelia.core.main_utils

import java.awt.EventQueue
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.Taskbar
import java.awt.image.BufferedImage
import java.util.prefs.Preferences

import javax.imageio.ImageIO

object AppIconController {
    fun isSupported(): Boolean = !GraphicsEnvironment.isHeadless()

    fun current(): AppIconOption = AppIconOption.fromStorageId(preferences.get(KEY_SELECTED_ICON, null))

    fun apply(option: AppIconOption, onResult: (String?) -> Unit) {
        val image = loadImage(option)
        if (image == null) {
            onResult("App icon resource is unavailable")
            return
        }

        fun updateIcon() {
            runCatching {
                if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
                    Taskbar.getTaskbar().iconImage = image
                }
                for (frame in Frame.getFrames()) {
                    frame.iconImage = image
                }
                // The icons are set before this line runs, so a failure while setting them leaves
                // the stored choice unchanged.
                preferences.put(KEY_SELECTED_ICON, option.storageId)
                preferences.flush()
            }.fold(
                onSuccess = { onResult(null) },
                onFailure = { error -> onResult(error.message ?: "Could not change app icon") }
            )
        }

        // Off the dispatch thread the work is queued, so onResult runs later and asynchronously.
        if (EventQueue.isDispatchThread()) {
            updateIcon()
        } else {
            EventQueue.invokeLater(::updateIcon)
        }
    }

    fun restore() {
        apply(current()) {}
    }

    private fun loadImage(option: AppIconOption): BufferedImage? {
        // On macOS the image comes from its own folder: for example, deep_blue resolves to
        // /platform-icons/macos/deep_blue.png.
        val folder = if (System.getProperty("os.name").startsWith("Mac", ignoreCase = true)) {
            "/platform-icons/macos"
        } else {
            "/app-icons"
        }
        return AppIconController::class.java.getResourceAsStream("$folder/${option.storageId}.png")
            ?.use(ImageIO::read)
    }

    private val preferences: Preferences = Preferences.userNodeForPackage(AppIconController::class.java)
    private const val KEY_SELECTED_ICON = "selected"
}
