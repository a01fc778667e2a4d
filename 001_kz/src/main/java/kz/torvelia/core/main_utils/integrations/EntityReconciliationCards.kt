/*
 * Renders one small card per reconciliation entity summary, each with a title and three
 * colour-coded counters. Cards sit in a FlowRow that wraps onto new lines when the row runs out of
 * width. Every counter label goes through reconciliationText, which gets four language variants
 * and a "count" pair matching the {count} placeholder. Colours come from the rc* helpers.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.operations.OperationEntityReconciliationSummaryDto

/**
 * Reads only the fields shown on each DTO and keeps no state of its own; an empty list yields an
 * empty FlowRow.
 */
@Composable
fun EntityReconciliationCards(entities: List<OperationEntityReconciliationSummaryDto>) {
    // The same 8dp gap applies between cards in a row and between wrapped rows.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Cards follow the list order; the minimum width of 170dp lets narrow titles still line up
        // in the grid.
        entities.forEach { entity ->
            Column(
                modifier = Modifier
                    .widthIn(min = 170.dp)
                    .background(rcSoft(), RoundedCornerShape(8.dp))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // A blank displayName, including one made only of whitespace, falls back to
                // entityType so the card is never untitled.
                Text(
                    text = entity.displayName.ifBlank { entity.entityType },
                    color = rcTextPrimary(),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Matched counts successful comparisons and is shown on its own in the success
                    // colour.
                    Text(
                        reconciliationText(
                            ru = "совпало {count}",
                            kk = "сәйкес {count}",
                            en = "matched {count}",
                            tr = "eslesen {count}",
                            "count" to "${entity.matched}",
                        ),
                        color = rcSuccess(),
                        fontSize = 11.sp,
                    )
                    // Issues is the sum of four fields, e.g. mismatched 2, rejected 1,
                    // missingInExternal 0, missingInOptio 3 gives "issues 6". Critical is not
                    // included in this sum.
                    Text(
                        reconciliationText(
                            ru = "проблем {count}",
                            kk = "мәселе {count}",
                            en = "issues {count}",
                            tr = "sorun {count}",
                            "count" to "${entity.mismatched + entity.rejected + entity.missingInExternal + entity.missingInOptio}",
                        ),
                        color = rcWarning(),
                        fontSize = 11.sp,
                    )
                    // Critical is read straight from its own field.
                    Text(
                        reconciliationText(
                            ru = "критических {count}",
                            kk = "маңызды {count}",
                            en = "critical {count}",
                            tr = "kritik {count}",
                            "count" to "${entity.critical}",
                        ),
                        color = rcDanger(),
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}
