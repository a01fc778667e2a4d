/*
 * The three confirm dialogs of the route day. Start shows the location the visit will be started
 * with (or that it is still being read) and takes an optional reason and comment; finish shows
 * whether the checklist and the shelf photo are done and takes a comment; skip needs a reason,
 * its confirm stays off while the reason is blank.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.operations.OperationRouteStopDto
import kz.torvelia.core.operations.OperationVisitGeoValidationDto

@Composable
private fun VisitStepDialog(
    title: String,
    lines: List<String>,
    reasonLabel: String?,
    reasonRequired: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    var reason by remember { mutableStateOf("") }
    var comment by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                lines.forEach { Text(it) }
                reasonLabel?.let { OutlinedTextField(reason, { reason = it }, label = { Text(it) }, singleLine = true) }
                OutlinedTextField(comment, { comment = it }, label = { Text(visitText("Комментарий", "Түсініктеме", "Comment", "Yorum")) })
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(reason.trim(), comment.trim()) }, enabled = !reasonRequired || reason.isNotBlank()) {
                Text(visitText("Подтвердить", "Растау", "Confirm", "Onayla"))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(visitText("Отмена", "Болдырмау", "Cancel", "İptal")) } },
    )
}

@Composable
internal fun VisitStartDialog(
    stop: OperationRouteStopDto,
    currentLocation: GeoCoordinates?,
    locationRequestInFlight: Boolean,
    startPreviewGeo: OperationVisitGeoValidationDto?,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    val location = when {
        locationRequestInFlight -> visitText("Определяем местоположение…", "Орын анықталуда…", "Reading location…", "Konum alınıyor…")
        currentLocation != null -> visitText("Вы: {lat}, {lon}", "Сіз: {lat}, {lon}", "You: {lat}, {lon}", "Siz: {lat}, {lon}", "lat" to currentLocation.latitude.shortGeo(), "lon" to currentLocation.longitude.shortGeo())
        else -> visitText("Местоположение не определено", "Орын анықталмады", "Location not available", "Konum alınamadı")
    }
    VisitStepDialog(
        title = visitText("Начать визит: {name}", "Сапарды бастау: {name}", "Start visit: {name}", "Ziyarete başla: {name}", "name" to stop.customerName),
        lines = listOfNotNull(stop.address.takeIf(String::isNotBlank), location, startPreviewGeo?.warning?.takeIf(String::isNotBlank)),
        reasonLabel = visitText("Причина (если вне точки)", "Себеп (нүктеден тыс болса)", "Reason (if away from the point)", "Neden (nokta dışındaysa)"),
        reasonRequired = false,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
    )
}

@Composable
internal fun VisitFinishDialog(stop: OperationRouteStopDto, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val yes = visitText("да", "иә", "yes", "evet")
    val no = visitText("нет", "жоқ", "no", "hayır")
    VisitStepDialog(
        title = visitText("Завершить визит: {name}", "Сапарды аяқтау: {name}", "Finish visit: {name}", "Ziyareti bitir: {name}", "name" to stop.customerName),
        lines = listOf(
            visitText("Чек-лист заполнен: {v}", "Чек-лист толтырылды: {v}", "Checklist done: {v}", "Kontrol listesi: {v}", "v" to if (stop.routeDayChecklistSatisfied()) yes else no),
            visitText("Фото полки: {v}", "Сөре фотосы: {v}", "Shelf photo: {v}", "Raf fotoğrafı: {v}", "v" to if (stop.routeDayPhotoSatisfied()) yes else no),
        ),
        reasonLabel = null,
        reasonRequired = false,
        onDismiss = onDismiss,
        onConfirm = { _, comment -> onConfirm(comment) },
    )
}

@Composable
internal fun VisitSkipDialog(stop: OperationRouteStopDto, onDismiss: () -> Unit, onConfirm: (String, String) -> Unit) {
    VisitStepDialog(
        title = visitText("Пропустить визит: {name}", "Сапарды өткізу: {name}", "Skip visit: {name}", "Ziyareti atla: {name}", "name" to stop.customerName),
        lines = emptyList(),
        reasonLabel = visitText("Причина", "Себеп", "Reason", "Neden"),
        reasonRequired = true,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
    )
}
