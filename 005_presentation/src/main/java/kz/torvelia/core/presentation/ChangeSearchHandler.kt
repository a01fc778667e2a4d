/*
 * Wraps three Compose state holders in a (String) -> Unit callback, so each call hands the new
 * text and those holders to changeSearch.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.ProductPackagingDto

internal class ChangeSearchHandler(
  private val barcode: MutableState<String>,
  private val barcodeProduct: MutableState<String>,
  private val scannedPackage: MutableState<ProductPackagingDto?>,
) : (String) -> Unit {
  /**
   * The same holder instances go to every call, so writes made there are seen by anything reading
   * them.
   */
  override fun invoke(value: String) {
    changeSearch(barcode, barcodeProduct, scannedPackage, value)
  }
}
