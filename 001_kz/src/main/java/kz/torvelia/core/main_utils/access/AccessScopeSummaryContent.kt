/*
 * Renders an access scope as four labelled metrics: branches, warehouses, outlets and permissions.
 * The counts are fixed when the object is built, and it is then called like a function from inside
 * a BoxWithConstraints, whose scope supplies the available width. That width picks either a
 * two-by-two grid or a single row. Both layouts make the same four AccessScopeMetric calls with
 * the same labels and values, so a change to one metric must be made in both places.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Branches, warehouses and outlets each pair a count with a total, while permissions have only a
 * count. isOrganizationWide goes only to branchScopeText, so it affects the branch value alone.
 */
internal class AccessScopeSummaryContent(
    private val branchCount: Int,
    private val branchTotal: Int,
    private val isOrganizationWide: Boolean,
    private val warehouseCount: Int,
    private val warehouseTotal: Int,
    private val outletCount: Int,
    private val outletTotal: Int,
    private val permissionCount: Int
) {
    /**
     * Takes the caller's BoxWithConstraintsScope because maxWidth is only known there, so this
     * must be invoked inside a BoxWithConstraints content lambda.
     */
    @Composable
    operator fun invoke(
        scope: BoxWithConstraintsScope
    ) {
        // Narrow layouts split the four metrics into two rows of two.
        if (scope.maxWidth < 520.dp) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                // Each metric has weight 1f, so the two in a row share the width left after the
                // 8.dp gap equally; at 400.dp each gets 196.dp.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AccessScopeMetric(
                        label = accessText("Филиалы"),
                        value = branchScopeText(branchCount, branchTotal, isOrganizationWide),
                        modifier = Modifier.weight(1f)
                    )
                    // Shown as count/total, so 3 of 10 warehouses reads "3/10".
                    AccessScopeMetric(
                        label = accessText("Склады"),
                        value = "$warehouseCount/$warehouseTotal",
                        modifier = Modifier.weight(1f)
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AccessScopeMetric(
                        label = accessText("Точки"),
                        value = "$outletCount/$outletTotal",
                        modifier = Modifier.weight(1f)
                    )
                    // Permissions show a bare count with no total.
                    AccessScopeMetric(
                        label = accessText("Права"),
                        value = permissionCount.toString(),
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        } else {
            // At 520.dp or wider all four metrics share one row; at 600.dp the three 8.dp gaps
            // leave 576.dp, so each metric gets 144.dp.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Keep this in step with the matching branch metric in the narrow layout, which
                // makes the same branchScopeText call.
                AccessScopeMetric(
                    label = accessText("Филиалы"),
                    value = branchScopeText(branchCount, branchTotal, isOrganizationWide),
                    modifier = Modifier.weight(1f)
                )
                AccessScopeMetric(
                    label = accessText("Склады"),
                    value = "$warehouseCount/$warehouseTotal",
                    modifier = Modifier.weight(1f)
                )
                AccessScopeMetric(
                    label = accessText("Точки"),
                    value = "$outletCount/$outletTotal",
                    modifier = Modifier.weight(1f)
                )
                AccessScopeMetric(
                    label = accessText("Права"),
                    value = permissionCount.toString(),
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

// Organization-wide access covers every branch, so the branch metric names that instead of a count.
private fun branchScopeText(branchCount: Int, branchTotal: Int, isOrganizationWide: Boolean): String =
    if (isOrganizationWide) accessText("Все филиалы") else "$branchCount/$branchTotal"
