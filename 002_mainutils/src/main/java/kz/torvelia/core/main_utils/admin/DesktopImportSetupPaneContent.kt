/*
 * Renders the import setup controls: a row with a company picker and a dataset picker, followed by
 * details of the chosen template. It keeps no state of its own. Choices go out through
 * onOrganizationChange and onEntityChange, and only change what is shown once the caller passes a
 * new organizationId or template back in. Both menus are disabled while busy.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.auth.api.ImportCenterCatalogDto
import kz.torvelia.auth.api.ImportCenterTemplateDto
import kz.torvelia.core.i18n.localizedUiText

/**
 * organizationOptions pairs are (id, label); the id is what onOrganizationChange receives and what
 * is compared against organizationId.
 */
internal class DesktopImportSetupPaneContent(
    private val template: ImportCenterTemplateDto?,
    private val organizationOptions: List<Pair<String, String>>,
    private val onOrganizationChange: (String) -> Unit,
    private val busy: Boolean,
    private val organizationId: String,
    private val catalog: ImportCenterCatalogDto?,
    private val onEntityChange: (String) -> Unit
) {
    /**
     * Being a ColumnScope extension, this must be called inside a Column, which stacks the
     * metadata below the row.
     */
    @Composable
    fun ColumnScope.Content() {
        // Two Boxes with weight 1f split the width evenly around a 12dp gap, and bottom alignment
        // keeps the menus level even if their labels differ in height.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // If no option's id equals organizationId (for example an empty list), the
                // localized prompt is shown instead; with duplicate ids the first match supplies
                // the label.
                SelectMenu(
                    label = localizedUiText(
                        ru = "Компания",
                        kk = "Компания",
                        en = "Company",
                        tr = "Şirket"
                    ),
                    selectedLabel = organizationOptions
                        .firstOrNull { (id, _) -> id == organizationId }
                        ?.second
                        ?: localizedUiText(
                            ru = "Выберите компанию",
                            kk = "Компанияны таңдаңыз",
                            en = "Select company",
                            tr = "Şirket seçin"
                        ),
                    options = organizationOptions,
                    onSelect = onOrganizationChange,
                    enabled = !busy
                )
            }
            Box(modifier = Modifier.weight(1f)) {
                // A null catalog gives an empty option list, and a pick passes the template's
                // entityType, not its title, to onEntityChange.
                SelectMenu(
                    label = localizedUiText(
                        ru = "Данные",
                        kk = "Деректер",
                        en = "Data",
                        tr = "Veri"
                    ),
                    selectedLabel = template?.title ?: localizedUiText(
                        ru = "Выберите набор",
                        kk = "Жинақты таңдаңыз",
                        en = "Select dataset",
                        tr = "Veri kümesi seçin"
                    ),
                    options = catalog?.templates.orEmpty().map { item -> item.entityType to item.title },
                    onSelect = onEntityChange,
                    enabled = !busy
                )
            }
        }
        // The full, non-compact metadata appears only when a template is selected.
        template?.let { ImportDatasetMeta(it, compact = false) }
    }
}
