/*
 * Bundles a coroutine scope, the operations API and four Compose state holders into a (String) ->
 * Unit callback that can be passed wherever a lambda is expected. Each call forwards them with the
 * incoming value to resolveBarcode.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductPackagingDto

internal class ResolveBarcodeHandler(
  private val scope: CoroutineScope,
  private val api: OptioOperationsApi,
  private val barcode: MutableState<String>,
  private val scannedPackage: MutableState<ProductPackagingDto?>,
  private val products: MutableState<List<OperationProductDto>>,
  private val barcodeProduct: MutableState<String>,
) : (String) -> Unit {
  /**
   * Arguments follow constructor order; the holders are shared references, not copies.
   */
  override fun invoke(value: String) {
    resolveBarcode(scope, api, barcode, scannedPackage, products, barcodeProduct, value)
  }
}
