/*
 * Picks the caption for a warehouse-creation dialog button from two inputs: a busy flag shared
 * with the caller and an optional saved upsert request. The flag is read as a MutableState during
 * composition, so whenever the caller sets it, the caption is recomposed.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest

/**
 * Both values come from the caller; this class only reads them and never writes busy.
 */
internal class WarehouseCreationDialogButtonLabel(
    private val saved: OperationUpsertWarehouseRequest?,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        Text(
            text =
                when {
                    // Busy is checked first, so "Checking…" wins even when a saved request exists.
                    busy.value ->
                        localizedUiText(
                            "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u044e\u2026",
                            "\u0422\u0435\u043a\u0441\u0435\u0440\u0456\u043b\u0443\u0434\u0435\u2026",
                            "Checking\u2026",
                            "Kontrol ediliyor\u2026",
                        )

                    // Reached only when busy is false: a non-null saved request gives "Check
                    // result", and a null one falls through to "Create warehouse".
                    saved != null ->
                        localizedUiText(
                            "\u041f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442",
                            "\u041d\u04d9\u0442\u0438\u0436\u0435\u043d\u0456 \u0442\u0435\u043a\u0441\u0435\u0440\u0443",
                            "Check result",
                            "Sonucu kontrol et",
                        )

                    else ->
                        localizedUiText(
                            "\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0441\u043a\u043b\u0430\u0434",
                            "\u049a\u043e\u0439\u043c\u0430 \u049b\u04b1\u0440\u0443",
                            "Create warehouse",
                            "Depo olustur",
                        )
                },
        )
    }
}
