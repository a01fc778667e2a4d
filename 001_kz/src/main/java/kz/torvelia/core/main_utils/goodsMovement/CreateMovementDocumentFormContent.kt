/*
 * Renders the input form for a new goods-movement document as a column of labelled fields:
 * operation date, responsible person, document status and comment. The four values live in
 * MutableState objects that the caller passes in and reads back. Each field writes its edits
 * straight back into its own state. Because invoke reads those states during composition, any
 * change recomposes the form with the new values.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.goodsMovement.models.DocumentStatus
import kz.torvelia.core.main_utils.orders.FloatingDropdown
import kz.torvelia.core.main_utils.orders.LabelText

internal class CreateMovementDocumentFormContent(
    private val documentStatus: MutableState<DocumentStatus>,
    private val operationDate: MutableState<String>,
    private val responsible: MutableState<String>,
    private val comment: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The asterisk marks the date as required only in the label text; nothing in this form
            // enforces it.
            LabelText(
                movementText(
                    ru = "Дата операции *",
                    kk = "Операция күні *",
                    en = "Operation date *",
                    tr = "İşlem tarihi *",
                ),
            )
            // The date is kept as raw text, exactly as typed. The placeholder only shows the
            // expected day-month-year layout, and nothing here checks the input against it.
            GradientOutlinedTextField(
                value = operationDate.value,
                onValueChange = { operationDate.value = it },
                placeholder = movementText(
                    ru = "дд.мм.гггг",
                    kk = "кк.аа.жжжж",
                    en = "dd.mm.yyyy",
                    tr = "gg.aa.yyyy",
                ),
            )

            LabelText(
                movementText(
                    ru = "Ответственный",
                    kk = "Жауапты",
                    en = "Responsible person",
                    tr = "Sorumlu",
                ),
            )
            GradientOutlinedTextField(
                value = responsible.value,
                onValueChange = { responsible.value = it },
                placeholder = movementText(
                    ru = "Ответственный",
                    kk = "Жауапты",
                    en = "Responsible person",
                    tr = "Sorumlu",
                ),
            )

            LabelText(
                movementText(
                    ru = "Статус документа",
                    kk = "Құжат мәртебесі",
                    en = "Document status",
                    tr = "Belge durumu",
                ),
            )
            // A cancelled status cannot be picked when creating a document
            val selectableStatuses = DocumentStatus.entries
                .filterNot { it == DocumentStatus.CANCELLED }
            // The titles are built in the same order as selectableStatuses, so each dropdown
            // option lines up with the enum entry it stands for.
            val statusValues = selectableStatuses.map(DocumentStatus::localizedTitle)
            // The shown value comes from the state and may be any status, including one not
            // offered in the list. Typing is ignored through the empty onValueChange, so only
            // picking an option changes the state. A picked title is mapped back by first match
            // against selectableStatuses. Since the options come from that list, a match always
            // exists, and if two statuses shared a title the earlier entry would win.
            FloatingDropdown(
                value = documentStatus.value.localizedTitle(),
                onValueChange = {},
                placeholder = movementText(
                    ru = "Выберите статус",
                    kk = "Мәртебені таңдаңыз",
                    en = "Select a status",
                    tr = "Durum seçin",
                ),
                items = statusValues,
                onSelect = { title ->
                    documentStatus.value = selectableStatuses.first { it.localizedTitle() == title }
                },
                searchable = false,
            )

            LabelText(
                movementText(
                    ru = "Комментарий",
                    kk = "Түсініктеме",
                    en = "Comment",
                    tr = "Yorum",
                ),
            )
            // Like the other text fields, the comment is stored unchanged, so an empty or blank
            // entry stays as it is.
            GradientOutlinedTextField(
                value = comment.value,
                onValueChange = { comment.value = it },
                placeholder = movementText(
                    ru = "Комментарий к документу",
                    kk = "Құжатқа түсініктеме",
                    en = "Document comment",
                    tr = "Belge yorumu",
                ),
            )
        }
    }
}
