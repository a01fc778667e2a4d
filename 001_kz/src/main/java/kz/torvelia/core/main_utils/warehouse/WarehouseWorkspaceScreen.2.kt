/*
 * Holds the warehouse workspace's state and passes it to a desktop or a mobile layout: the
 * selected tab, the search query, the loaded workspace and the create-dialog flag. The workspace
 * is filled once on entry. Reload and creation callbacks hand the same state holder to
 * reloadWarehouseWorkspace and onWarehouseCreated, which write results back into it.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kz.torvelia.core.getPlatform
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors

@Composable
fun WarehouseWorkspaceScreen(
    canManageWarehouses: Boolean = false,
    onImportData: (() -> Unit)? = null,
    onExportData: (() -> Unit)? = null,
) {
    optioColors()
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    val selectedTab = remember { mutableStateOf(WarehouseTab.Warehouses) }
    val query = remember { mutableStateOf("") }
    val workspaceState = remember { mutableStateOf(WarehouseWorkspaceState()) }
    val showCreateWarehouse = remember { mutableStateOf(false) }

    // Cached workspace first, loaded from the API otherwise.
    LaunchedEffect(Unit) {
        // The Unit key makes this run once while the screen stays composed. The API is queried
        // only when the cache returns null.
        workspaceState.value = loadWarehouseWorkspaceFromCache() ?: loadWarehouseWorkspace(api)
    }

    // Resets the dialog flag when permission is lost, so the dialog does not reopen by itself if
    // permission later returns.
    LaunchedEffect(canManageWarehouses) {
        if (!canManageWarehouses) {
            showCreateWarehouse.value = false
        }
    }

    val selectTab = remember(selectedTab, query) {
        { tab: WarehouseTab ->
            selectedTab.value = tab
            // Switching tabs clears the search, so text typed on one tab never filters another.
            query.value = ""
        }
    }

    val reload = remember(scope, api, workspaceState) {
        {
            reloadWarehouseWorkspace(scope, api, workspaceState)
        }
    }
    val openCreateWarehouse = remember(showCreateWarehouse) { { showCreateWarehouse.value = true } }

    val state = workspaceState.value
    val tab = selectedTab.value
    val value = query.value
    // Evaluated once. Any platform name containing "desktop", in any case, selects the desktop
    // layout.
    val isDesktop = remember {
        getPlatform().name.lowercase().contains("desktop")
    }

    if (isDesktop) {
        DesktopWarehouseWorkspace(
            state,
            tab,
            value,
            canManageWarehouses,
            selectTab,
            remember(query) { { text: String -> query.value = text } },
            reload,
            onImportData,
            onExportData,
            openCreateWarehouse
        )
    } else {
        // The mobile layout takes a single data action: import when given, otherwise export.
        MobileWarehouseWorkspace(
            state,
            tab,
            value,
            canManageWarehouses,
            selectTab,
            remember(query) { { text: String -> query.value = text } },
            reload,
            onImportData ?: onExportData,
            openCreateWarehouse
        )
    }

    // Checking permission here as well hides the dialog in the same frame it is revoked, before
    // the effect above clears the flag.
    if (showCreateWarehouse.value && canManageWarehouses) {
        WarehouseCreationDialog(
            remember(showCreateWarehouse) { { showCreateWarehouse.value = false } },
            remember(scope, api, workspaceState) {
                { createdWarehouse: OperationWarehouseDto ->
                    onWarehouseCreated(
                        scope,
                        showCreateWarehouse,
                        api,
                        workspaceState,
                        createdWarehouse
                    )
                }
            }
        )
    }
}
