/*
 * Lays out the debtors report inside a width-aware box, showing a table of at most 100 debtor rows
 * and, when needed, a details panel next to it or under it. The class holds the selection,
 * loading, error, loaded-details and mode states, plus the period, branch and aging filter states.
 * The table's open callbacks pass all of these to openDebtorDetails along with a fixed mode. The
 * details panel reads the same states, so whatever the loader writes shows up there. Invoke must
 * be called from a BoxWithConstraints so that maxWidth is available.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationFinanceDebtorDetailsDto
import kz.torvelia.core.operations.OperationFinanceDebtorsReportDto
import kz.torvelia.core.operations.OperationFinanceReceivableDto
import kz.torvelia.core.operations.OptioOperationsApi
import kotlin.collections.take

/**
 * The caller owns every MutableState and this class only passes them on, so writes made by
 * openDebtorDetails or the panel trigger recomposition of this layout.
 */
internal class DebtorsReportBox(
    private val selectedDebtor: MutableState<OperationFinanceReceivableDto?>,
    private val detailsLoading: MutableState<Boolean>,
    private val detailsError: MutableState<String>,
    private val debtorDetails: MutableState<OperationFinanceDebtorDetailsDto?>,
    private val detailsMode: MutableState<DebtorDetailsMode>,
    private val backend: OperationFinanceDebtorsReportDto,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val periodFrom: MutableState<String>,
    private val periodTo: MutableState<String>,
    private val branchId: MutableState<String>,
    private val agingBucket: MutableState<String>,
) {
  @Composable
  public operator fun invoke(boxScope: BoxWithConstraintsScope) {
    // The panel also shows while a request is pending or after it has failed, not only once a
    // debtor is selected, so loading and error output has somewhere to appear.
    val showDetails: Boolean = selectedDebtor.value != null || detailsLoading.value ||
        detailsError.value.isNotBlank()
    // Narrow screens stack the table above the details panel instead of placing them side by side.
    val compact: Boolean = with(boxScope) { maxWidth < 920.dp }
    // Taking a Modifier lets both layouts reuse the same panel, with fillMaxWidth in the column
    // and a weight in the row.
    val detailsPanel: @Composable (Modifier) -> Unit = { modifier ->
      DebtorsDetailsPanel(selectedDebtor,debtorDetails,detailsLoading,detailsError
          ,detailsMode,modifier)
    }
    if (compact) {
      Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment =
          Alignment.Start) {
        // When nothing is selected, the selected id falls back to an empty string. Each callback
        // is remembered with scope and api as keys, so the lambda instances survive recomposition
        // until one of those changes. Each callback passes the clicked row as it, together with
        // its own mode.
        DebtorsOverviewTable(rows = backend.rows.take(100),selectedDebtorId = (selectedDebtor.value?.let({
            it -> it.debtorLookupId() })) ?: "", onOpenCustomer = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Customer)} }, onOpenDocuments
                = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Documents)} }, onOpenPayments
                = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Payments)} }, onOpenAging
                = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Documents)} })
        if (showDetails) {
          // In the stacked layout the panel sits under the table and spans the full width.
          detailsPanel(Modifier.fillMaxWidth())
        }
      }
    }
    else {
      // The table's weight is 1.55 when details are shown. Against the panel's 1, that gives the
      // table 1.55 / 2.55, about 61% of the row. When details are hidden, the table's weight of 1
      // is the only weight, so it fills the row.
      Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment =
          Alignment.Top) {
        DebtorsOverviewTable(rows = backend.rows.take(100),selectedDebtorId = (selectedDebtor.value?.let({
            it -> it.debtorLookupId() })) ?: "", onOpenCustomer = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Customer)} }, onOpenDocuments
                = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Documents)} }, onOpenPayments
                = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Payments)} }, onOpenAging
                = remember(scope, api) { {
            openDebtorDetails(scope, selectedDebtor, detailsMode, detailsLoading, detailsError,
                debtorDetails, api, periodFrom, periodTo,
                branchId, agingBucket, it, DebtorDetailsMode.Documents)} }, modifier =
            Modifier.weight(if (showDetails) 1.55f else 1f))
        if (showDetails) {
          // This weight of 1 is the panel's share against the table's 1.55.
          detailsPanel(Modifier.weight(1f))
        }
      }
    }
  }
}
