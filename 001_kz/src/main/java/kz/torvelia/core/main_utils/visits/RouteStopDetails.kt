/*
 * Renders two card panels for a route day, built with Compose. The first is a route-map card whose
 * fixed-height box holds only a text summary: how many stops have GPS coordinates, the user's
 * position if known, and the selected stop. The second is a details card for a single stop,
 * covering phone, planned time, order, checklist, photo and geo-validation state. Both cards use
 * the same rounded, bordered Surface and read theme colors from optioColors. Every visible label
 * goes through visitText with four localized variants, and the details card builds its rows with
 * DetailLine.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationRouteStopDto
import kz.torvelia.core.operations.OperationVisitGeoValidationDto
import kz.torvelia.core.theme.optioColors

/**
 * Stateless summary card: it only reads its arguments. A null currentLocation or selectedStop
 * simply omits that part of the text.
 */
@Composable
fun RouteDayMap(
    routeDay: OperationRouteDayDto,
    currentLocation: GeoCoordinates?,
    selectedStop: OperationRouteStopDto?,
) {
    val colors = optioColors()
    // A stop counts as a GPS point only when both coordinates are non-null. A stop with just a
    // latitude is left out of the numerator but still counts in the total.
    val geoPoints = routeDay.stops.filter { it.latitude != null && it.longitude != null }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.cardStrong,
        border = BorderStroke(1.dp, colors.border),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = visitText("Карта маршрута", "Маршрут картасы", "Route map", "Rota haritası"),
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(148.dp)
                    .background(colors.appBackground, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The {current} and {total} placeholders are filled from the pairs below. For
                // example, five stops with three fully located gives "GPS points: 3/5".
                Text(
                    text = visitText(
                        "GPS-точек: {current}/{total}",
                        "GPS-нүктелер: {current}/{total}",
                        "GPS points: {current}/{total}",
                        "GPS noktaları: {current}/{total}",
                        "current" to geoPoints.size.toString(),
                        "total" to routeDay.stops.size.toString(),
                    ) + (
                        currentLocation?.let {
                            // The let yields null when there is no location, and orEmpty turns
                            // that into an empty suffix. The counter text then shows alone, with
                            // no " · you …" part.
                            visitText(
                                " · вы {lat}, {lon}",
                                " · сіз {lat}, {lon}",
                                " · you {lat}, {lon}",
                                " · siz {lat}, {lon}",
                                "lat" to it.latitude.shortGeo(),
                                "lon" to it.longitude.shortGeo(),
                            )
                        }.orEmpty()
                        ),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // The customer falls back to customerId when customerName is empty or whitespace-only.
            // One line with an ellipsis keeps long names from growing the card.
            selectedStop?.let { stop ->
                Text(
                    text = visitText(
                        "Выбрано: #{sequence} {customer}",
                        "Таңдалды: #{sequence} {customer}",
                        "Selected: #{sequence} {customer}",
                        "Seçildi: #{sequence} {customer}",
                        "sequence" to stop.sequence.toString(),
                        "customer" to stop.customerName.ifBlank { stop.customerId },
                    ),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Shows one stop's status rows. Blank phone or planned time shows "-". The geo row appears only
 * when geo is non-null, and at most three warnings are listed below the rows.
 */
@Composable
fun RouteStopDetails(stop: OperationRouteStopDto, geo: OperationVisitGeoValidationDto?) {
    val colors = optioColors()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.cardStrong,
        border = BorderStroke(1.dp, colors.border),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(
                text = visitText("Детали точки", "Нүкте мәліметтері", "Point details", "Nokta ayrıntıları"),
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            DetailLine(
                label = visitText("Телефон", "Телефон", "Phone", "Telefon"),
                value = stop.customerPhone.ifBlank { "-" },
            )
            DetailLine(
                label = visitText("План", "Жоспар", "Plan", "Plan"),
                value = stop.plannedTime.ifBlank { "-" },
            )
            // The amount is formatted only when orderCreated is true. Otherwise "none" is shown,
            // whatever orderAmount holds.
            DetailLine(
                label = visitText("Заказ", "Тапсырыс", "Order", "Sipariş"),
                value = if (stop.orderCreated) stop.orderAmount.routeDayMoneyText() else visitText("нет", "жоқ", "none", "yok"),
            )
            DetailLine(
                label = visitText("Чек-лист", "Тексеру тізімі", "Checklist", "Kontrol listesi"),
                value = if (stop.checklistCompleted) visitText("готов", "дайын", "ready", "hazır") else visitText("нужен", "қажет", "required", "gerekli"),
            )
            // "required" shows only when a photo is required and not yet completed. A stop with
            // photoRequired false reads "ready" even if photoCompleted is false.
            DetailLine(
                label = visitText("Фото", "Фото", "Photo", "Fotoğraf"),
                value = if (stop.photoRequired && !stop.photoCompleted) {
                    visitText("нужно", "қажет", "required", "gerekli")
                } else {
                    visitText("готово", "дайын", "ready", "hazır")
                },
            )
            // A non-blank warning replaces the result text, and the distance suffix is added only
            // when distanceMeters is non-null. For example, with a blank warning, result "ok" and
            // distance 120, the row reads "ok · " followed by routeDayDistanceText(120).
            geo?.let {
                DetailLine(
                    label = visitText("Гео", "Гео", "Geo", "Konum"),
                    value = (it.warning.ifBlank { it.result }) + it.distanceMeters?.let { distance -> " · ${distance.routeDayDistanceText()}" }.orEmpty(),
                )
            }
            // take(3) caps the list, so a fourth or later warning is never shown. An empty list
            // adds no lines.
            stop.warnings.take(3).forEach { warning ->
                Text(
                    text = warning,
                    color = colors.warning,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * A label/value row in which SpaceBetween pins the label to the left edge and the value to the
 * right.
 */
@Composable
internal fun DetailLine(label: String, value: String) {
    val colors = optioColors()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = colors.textSecondary,
            fontSize = 12.sp,
        )
        // Only the value is limited to one line with an ellipsis, and the label has no line limit.
        Text(
            text = value,
            color = colors.textPrimary,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
