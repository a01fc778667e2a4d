/*
 * Renders the centred body of an import source card, with an icon and two text lines that depend
 * on whether a parsed table is present. A null table shows an upload icon, a prompt and the
 * accepted formats (XLSX, CSV and TSV). A non-null table shows a check mark, the row count and the
 * next step. The desktop flag changes only the inner padding. As a private ColumnScope extension,
 * it can be called only inside a Column's content in this file.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun ColumnScope.ImportSourceCardContent(
    desktop: Boolean,
    table: ParsedTable?,
) {
    // Padding is 22dp on desktop and 16dp otherwise; the children sit 10dp apart and are centred
    // horizontally.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(if (desktop) 22.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services skip the icon and the heading text
        // carries the state. The tint changes from the muted onSurfaceVariant to primary once a
        // table exists.
        Icon(
            imageVector = if (table == null) Icons.Default.CloudUpload else Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = if (table == null) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
        )
        Text(
            text = table?.let {
                // Each of the four variants holds a {count} placeholder, filled from the "count"
                // pair with table.rows.size. A table with 12 rows gives "File ready: 12 rows". A
                // table with no rows still takes this branch and shows 0, because only a null
                // table selects the prompt below.
                localizedUiText(
                    "\u0424\u0430\u0439\u043b \u0433\u043e\u0442\u043e\u0432: {count} \u0441\u0442\u0440\u043e\u043a",
                    "\u0424\u0430\u0439\u043b \u0434\u0430\u0439\u044b\u043d: {count} \u0436\u043e\u043b",
                    "File ready: {count} rows",
                    "Dosya haz\u0131r: {count} sat\u0131r",
                    "count" to it.rows.size.toString(),
                )
            } ?: localizedUiText(
                "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0430\u0431\u043b\u0438\u0446\u0443",
                "\u041a\u0435\u0441\u0442\u0435\u043d\u0456 \u0442\u0430\u04a3\u0434\u0430\u04a3\u044b\u0437",
                "Select a table",
                "Tablo se\u00e7in",
            ),
            fontWeight = FontWeight.SemiBold,
        )
        // This secondary line is 12sp in the muted colour. It names the accepted formats until a
        // table exists, then asks the user to review the columns and run validation.
        Text(
            text = if (table == null) {
                localizedUiText(
                    "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u044e\u0442\u0441\u044f XLSX, CSV \u0438 TSV",
                    "XLSX, CSV \u0436\u04d9\u043d\u0435 TSV \u049b\u043e\u043b\u0434\u0430\u0443 \u043a\u04e9\u0440\u0441\u0435\u0442\u0456\u043b\u0435\u0434\u0456",
                    "XLSX, CSV, and TSV are supported",
                    "XLSX, CSV ve TSV desteklenir",
                )
            } else {
                localizedUiText(
                    "\u0422\u0435\u043f\u0435\u0440\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043a\u043e\u043b\u043e\u043d\u043a\u0438 \u0438 \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u043f\u0440\u0435\u0434\u0432\u0430\u0440\u0438\u0442\u0435\u043b\u044c\u043d\u0443\u044e \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0443",
                    "\u0415\u043d\u0434\u0456 \u0431\u0430\u0493\u0430\u043d\u0434\u0430\u0440\u0434\u044b \u0442\u0435\u043a\u0441\u0435\u0440\u0456\u043f, \u0430\u043b\u0434\u044b\u043d \u0430\u043b\u0430 \u0442\u0435\u043a\u0441\u0435\u0440\u0443\u0434\u0456 \u0431\u0430\u0441\u0442\u0430\u04a3\u044b\u0437",
                    "Now review the columns and run validation",
                    "\u015eimdi s\u00fctunlar\u0131 kontrol edin ve do\u011frulamay\u0131 \u00e7al\u0131\u015ft\u0131r\u0131n",
                )
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}
