/*
 * Gives the module's resource access point, mapping a path under its composeResources folder to
 * bytes or a URI.
 */
package garnolio.common.core.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  // Paths are resolved relative to this module's composeResources directory.
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/garnolio.common.core.generated.resources/" + path)

  /**
   * Builds the same prefixed path as readBytes but returns a URI string without reading the file,
   * so it need not suspend.
   */
  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/garnolio.common.core.generated.resources/" + path)

  object drawable {
  }

  object string {
  }

  object array {
  }

  object plurals {
  }

  object font {
  }
}
