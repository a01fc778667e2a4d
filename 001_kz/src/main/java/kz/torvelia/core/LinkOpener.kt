/*
 * Opens a URL in the system browser through AWT Desktop, and does nothing when Desktop or its
 * browse action is unsupported.
 */
package kz.torvelia.core

import java.awt.Desktop
import java.net.URI

fun openUrl(url: String) {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI(url))
    }
}
