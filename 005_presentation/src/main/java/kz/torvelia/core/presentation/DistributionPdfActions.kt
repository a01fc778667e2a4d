/*
 * Draws two PDF buttons and checks and dispatches fetched PDF bytes. The composable only reports a
 * DocumentPdfAction through perform. handleDistributionPdf takes such an action, fetches the
 * bytes, checks the PDF header and passes the bytes to a handler.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.isDesktop

@Composable
fun DistributionPdfActions(
    enabled: Boolean,
    perform: (DocumentPdfAction) -> Unit
) {
    val kk = OptioStrings.currentLanguage == OptioLanguage.Kk
    Row {
        // remember(perform) keeps the same click lambda across recompositions while perform stays
        // the same.
        val open = remember(perform) { { perform(DocumentPdfAction.OPEN) } }
        TextButton(
            onClick = open,
            enabled = enabled,
        ) {
            Text(if (kk) "PDF ашу" else "Открыть PDF")
        }
        // On desktop the second button saves the PDF; on other platforms it shares it, and its
        // label follows the same isDesktop test.
        val save = remember(perform) {
            { perform(if (isDesktop()) DocumentPdfAction.SAVE else DocumentPdfAction.SHARE) }
        }
        TextButton(
            onClick = save,
            enabled = enabled,
        ) {
            Text(
                if (isDesktop()) {
                    if (kk) "PDF сақтау" else "Сохранить PDF"
                } else {
                    if (kk) "Бөлісу" else "Поделиться"
                },
            )
        }
    }
}

internal suspend fun handleDistributionPdf(
    action: DocumentPdfAction,
    name: String,
    fetch: suspend () -> Result<ByteArray>,
    handle: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
) {
    // getOrThrow rethrows a fetch failure, so neither check runs.
    val bytes = fetch().getOrThrow()
    val kk = OptioStrings.currentLanguage == OptioLanguage.Kk
    // A valid PDF starts with the "%PDF-" magic header.
    check(bytes.size >= 5 && bytes.decodeToString(0, 5) == "%PDF-") {
        if (kk) "PDF файлы жарамсыз" else "Некорректный PDF"
    }
    // A false result from handle becomes an IllegalStateException with the localized message.
    check(handle(action, name, bytes)) {
        if (kk) "PDF әрекеті орындалмады" else "Действие с PDF не выполнено"
    }
}
