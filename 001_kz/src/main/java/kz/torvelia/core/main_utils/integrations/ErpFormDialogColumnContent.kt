/*
 * Renders the scrollable body of an ERP form dialog: the title and note, details of an attached
 * job, one input per form field, and the action buttons. Field values live in the shared
 * SnapshotStateMap; edits write into it and formActions reads it to submit. The busy flag disables
 * every input during a submission, and error holds the message shown above the buttons. Some
 * selects narrow their options using other values, and some selections reset the values that
 * depend on them.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kz.torvelia.core.operations.ErpWorkspace
import kz.torvelia.core.theme.optioColors

// Содержимое карточки диалога формы ERP.
internal class ErpFormDialogColumnContent(
    private val form: ErpForm,
    private val values: SnapshotStateMap<String, String>,
    private val onOpenImportCenter: (() -> Unit)?,
    private val onClose: () -> Unit,
    private val workspace: ErpWorkspace,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val submit: suspend (Map<String, String>) -> Result<Unit>,
) {
    /**
     * Must be called inside a composition. Changes to values, busy or error trigger recomposition,
     * so the card redraws with the current state.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        // Height is capped at 710dp and anything taller scrolls; the scroll position is remembered
        // across recompositions.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 710.dp)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(form.title, style = MaterialTheme.typography.titleLarge)
            form.message?.let { Text(it) }
            // The summary line shows the status label, external id and external revision, with a
            // dash for any missing id or revision.
            form.job?.let { job ->
                Text("${stateLabels[job.status]} · ${job.externalId ?: "—"} · ${job.externalRevision ?: "—"}")
                job.internalId?.let { Text("Запись Optio · $it") }
                job.localRevision?.let { Text("Версия Optio · $it") }
                job.lastError?.let { Text(erpError(it), color = optioColors().danger) }
                job.reason?.let { Text(it) }
                // Raw job data is shown only when present, inside a selection container so the
                // user can copy it.
                if (job.data != JsonNull) SelectionContainer { jobDataView(job) }
                job.attemptHistory.forEach {
                    // Shows one line per attempt, falling back to the raw result code when
                    // stateLabels has no label for it.
                    Text("#${it.attempt} · ${stateLabels[it.result] ?: it.result} · ${it.httpStatus ?: "—"} · ${erpStamp(it.at)}")
                }
                // Кнопка перехода в центр импорта при разрешении задания.
                if (onOpenImportCenter != null && form.action == "jobs/resolve") {
                    // Closes the dialog before opening the import center, so the two are not on
                    // screen together.
                    TextButton(onClick = {
                        onClose()
                        onOpenImportCenter()
                    }) { resolveButtonLabel() }
                }
            }
            form.fields.forEach { field ->
                if (field.id == "internalId" && form.action == "jobs/resolve" && values["resolution"] != "LINK") return@forEach
                // webhookProfile keeps the empty alias plus profiles whose warehouse matches the
                // edited warehouseId, or the fixed one if none was entered. mode drops IMPORT when
                // the chosen entity is in optioOwned.
                val dependentOptions = when (field.id) {
                    "webhookProfile" -> field.options?.filter { (alias, _) ->
                        alias.isEmpty() || workspace.webhookProfiles.any { profile ->
                            profile.alias == alias && profile.warehouseId == (values["warehouseId"] ?: form.hiddenValues["warehouseId"])
                        }
                    }
                    "mode" -> field.options?.filter { (value, _) ->
                        value != "IMPORT" || values["entity"] !in optioOwned
                    }
                    else -> field.options
                }
                // Fields with options become selects; all others become single-line text fields.
                if (dependentOptions != null) {
                    ErpSelect(
                        field.title,
                        values[field.id].orEmpty(),
                        dependentOptions,
                        enabled = !busy.value,
                    ) { value ->
                        values[field.id] = value
                        // Changing the warehouse clears the profile, because the old profile may
                        // not appear in the new warehouse's filtered list.
                        if (field.id == "warehouseId") values["webhookProfile"] = ""
                        // For policies, picking an entity presets mode from the connector's
                        // existing policy for that entity. With no connector or no matching
                        // policy, it becomes DISABLED.
                        if (field.id == "entity" && form.action == "policies") values["mode"] = form.connector
                            ?.policies?.firstOrNull { it.entity == value }?.mode ?: "DISABLED"
                    }
                } else {
                    // Every keystroke is written straight into values.
                    OutlinedTextField(
                        values[field.id].orEmpty(),
                        { values[field.id] = it },
                        Modifier.fillMaxWidth(),
                        enabled = !busy.value,
                        label = { fieldLabel(field) },
                        singleLine = true,
                    )
                }
            }
            if (form.action == "policies") {
                // Mode IMPORT means the external ERP owns the records. Any other mode, including
                // an empty one, shows Optio as the owner.
                Text("Владелец · ${if (values["mode"] == "IMPORT") "Внешняя ERP" else "Optio"}")
            }
            error.value?.let { Text(it, color = optioColors().danger) }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The buttons get the same shared state as the inputs, and FlowRow wraps them onto
                // a new row when the width runs out.
                formActions(onClose, form, values, busy, error, scope, submit)
            }
        }
    }
}
