/*
 * Supplies the desktop top bar with localized labels, thin helpers that read or write Compose
 * state holders, and the logic that applies a chosen management level. A branch label is resolved
 * to a backend id by a case-insensitive name lookup in the loaded branch list, with the Russian
 * administration label as a fallback. applyBranchLabel does nothing while the coordinator or
 * bootstrap cache is busy. Otherwise it stores the level in SelectedManagementLevelStore, notifies
 * the caller and hands any resolved id to OperationsBootstrapCache for a workspace switch.
 */
package kz.torvelia.core.main_utils

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.AppOperationCoordinator
import kz.torvelia.core.operations.BootstrapRefreshModule
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * The level is compared to the Russian literal whatever the active language, so with English
 * active "Администрирование" is shown as "Administration". Any other level, such as a branch name,
 * is returned unchanged.
 */
internal fun desktopLevelName(level: String): String =
    if (level == "Администрирование") {
        desktopTopBarText(DesktopTopBarText.LevelAdmin)
    } else {
        level
    }

/**
 * Both when blocks are expressions, so the compiler requires every language and key to be covered,
 * and a new key needs a string in all four blocks. The result follows OptioStrings.currentLanguage
 * at the moment of the call.
 */
internal fun desktopTopBarText(key: DesktopTopBarText): String =
    when (OptioStrings.currentLanguage) {
        OptioLanguage.Ru -> when (key) {
            DesktopTopBarText.Branches -> "Филиалы"
            DesktopTopBarText.ClickRowHint -> "клик по строке открывает раздел"
            DesktopTopBarText.CommandsAndSearch -> "Команды и поиск"
            DesktopTopBarText.DataAvailable -> "данные доступны"
            DesktopTopBarText.Level -> "Уровень"
            DesktopTopBarText.LevelAdmin -> "Администрирование"
            DesktopTopBarText.ModuleErrors -> "ошибки модулей"
            DesktopTopBarText.NoData -> "нет данных"
            DesktopTopBarText.NoRefresh -> "нет refresh"
            DesktopTopBarText.NothingFound -> "Ничего не найдено"
            DesktopTopBarText.Objects -> "объектов"
            DesktopTopBarText.Refreshing -> "обновляется"
            DesktopTopBarText.SearchEmptyHint -> "Обновите данные или уточните запрос"
            DesktopTopBarText.SearchPlaceholder -> "поиск..."
            DesktopTopBarText.SyncShort -> "Данные"
            DesktopTopBarText.Updated -> "обновлено"
        }
        OptioLanguage.En -> when (key) {
            DesktopTopBarText.Branches -> "Branches"
            DesktopTopBarText.ClickRowHint -> "click a row to open the section"
            DesktopTopBarText.CommandsAndSearch -> "Commands and search"
            DesktopTopBarText.DataAvailable -> "data available"
            DesktopTopBarText.Level -> "Level"
            DesktopTopBarText.LevelAdmin -> "Administration"
            DesktopTopBarText.ModuleErrors -> "module errors"
            DesktopTopBarText.NoData -> "no data"
            DesktopTopBarText.NoRefresh -> "no refresh"
            DesktopTopBarText.NothingFound -> "Nothing found"
            DesktopTopBarText.Objects -> "objects"
            DesktopTopBarText.Refreshing -> "refreshing"
            DesktopTopBarText.SearchEmptyHint -> "Refresh the data or refine the query"
            DesktopTopBarText.SearchPlaceholder -> "search..."
            DesktopTopBarText.SyncShort -> "Data"
            DesktopTopBarText.Updated -> "updated"
        }
        OptioLanguage.Tr -> when (key) {
            DesktopTopBarText.Branches -> "Şubeler"
            DesktopTopBarText.ClickRowHint -> "bölümü açmak için satıra tıklayın"
            DesktopTopBarText.CommandsAndSearch -> "Komutlar ve arama"
            DesktopTopBarText.DataAvailable -> "veriler hazır"
            DesktopTopBarText.Level -> "Seviye"
            DesktopTopBarText.LevelAdmin -> "Yönetim"
            DesktopTopBarText.ModuleErrors -> "modül hataları"
            DesktopTopBarText.NoData -> "veri yok"
            DesktopTopBarText.NoRefresh -> "yenileme yok"
            DesktopTopBarText.NothingFound -> "Sonuç bulunamadı"
            DesktopTopBarText.Objects -> "nesne"
            DesktopTopBarText.Refreshing -> "yenileniyor"
            DesktopTopBarText.SearchEmptyHint -> "Verileri yenileyin veya aramayı daraltın"
            DesktopTopBarText.SearchPlaceholder -> "arama..."
            DesktopTopBarText.SyncShort -> "Veriler"
            DesktopTopBarText.Updated -> "güncellendi"
        }
        OptioLanguage.Kk -> when (key) {
            DesktopTopBarText.Branches -> "Филиалдар"
            DesktopTopBarText.ClickRowHint -> "бөлімді ашу үшін жолды басыңыз"
            DesktopTopBarText.CommandsAndSearch -> "Командалар және іздеу"
            DesktopTopBarText.DataAvailable -> "деректер дайын"
            DesktopTopBarText.Level -> "Деңгей"
            DesktopTopBarText.LevelAdmin -> "Әкімшілендіру"
            DesktopTopBarText.ModuleErrors -> "модуль қателері"
            DesktopTopBarText.NoData -> "деректер жоқ"
            DesktopTopBarText.NoRefresh -> "жаңарту жоқ"
            DesktopTopBarText.NothingFound -> "Ештеңе табылмады"
            DesktopTopBarText.Objects -> "нысан"
            DesktopTopBarText.Refreshing -> "жаңартылуда"
            DesktopTopBarText.SearchEmptyHint -> "Деректерді жаңартыңыз немесе сұрауды нақтылаңыз"
            DesktopTopBarText.SearchPlaceholder -> "іздеу..."
            DesktopTopBarText.SyncShort -> "Деректер"
            DesktopTopBarText.Updated -> "жаңартылды"
        }
    }

/**
 * These helpers only read or write value. A read during composition subscribes the caller to that
 * state, and a write schedules recomposition of its readers.
 */
private fun searchQuery(search: MutableState<String>): String = search.value

private fun setSearchQuery(search: MutableState<String>, s: String) {
    search.value = s
}

private fun tokenValue(token: State<String>): String = token.value

private fun bootstrapStateValue(state: State<OperationsBootstrapCacheState>): OperationsBootstrapCacheState = state.value

private fun branchesValue(branches: MutableState<List<OperationBranchDto>>): List<OperationBranchDto> = branches.value

private fun setBranchesValue(branches: MutableState<List<OperationBranchDto>>, value: List<OperationBranchDto>) {
    branches.value = value
}

private fun currentBranchValue(currentBranch: State<String>): String = currentBranch.value

private fun branchIdForLabel(backendBranches: MutableState<List<OperationBranchDto>>, branch: String): String? {
    // Names match ignoring case and the first match wins: with a branch whose id is "b1" and whose
    // name is "Almaty", the label "almaty" gives "b1". The admin label gives "administration" only
    // when no branch has that name, and any other unmatched label gives null.
    branchesValue(backendBranches).firstOrNull { it.name.equals(branch, true) }?.id?.let { return it }
    return if (branch == "Администрирование") "administration" else null
}

// Stores the chosen level, notifies the caller and, for a known backend branch,
// switches the workspace and reapplies the choice once the switch succeeds.
private suspend fun applyBranchLabel(
    selectedBranchLabel: String,
    managementLevelKey: String,
    onBranchChange: (String) -> Unit,
    backendBranches: MutableState<List<OperationBranchDto>>,
    branch: String
) {
    // Returns with no change while a blocking operation runs or a branch switch is already in
    // progress, so a second switch cannot start on top of the first.
    if (AppOperationCoordinator.state.value.isBlocking || OperationsBootstrapCache.state.value.isBranchSwitching) {
        return
    }
    val branchId = branchIdForLabel(backendBranches, branch)
    // Stops only when the label has no id, is not the admin label and the branch list is still
    // empty. Once the list is loaded, an unmatched label goes on and is applied locally below.
    if (branchId.isNullOrBlank() && branch != "Администрирование" && branchesValue(backendBranches).isEmpty()) {
        return
    }
    // Records the workspace of selectedBranchLabel, the label passed in as current rather than the
    // newly chosen branch, and only when that label resolves to an id.
    branchIdForLabel(backendBranches, selectedBranchLabel)?.let {
        OperationsBootstrapCache.rememberActiveBranchWorkspace(it)
    }
    // Labels without an id are stored and reported with no backend switch.
    if (branchId.isNullOrBlank()) {
        SelectedManagementLevelStore.set(managementLevelKey, branch)
        onBranchChange(branch)
        return
    }
    // Storing and notifying before the suspending switch makes the choice visible at once. If the
    // switch fails, this first update is what remains.
    SelectedManagementLevelStore.set(managementLevelKey, branch)
    onBranchChange(branch)
    // A new OptioOperationsApi is built for each switch, and the onSuccess block runs only when
    // the returned Result is a success.
    OperationsBootstrapCache.switchBranchAndRefresh(branchId, api = OptioOperationsApi()).onSuccess {
        SelectedManagementLevelStore.set(managementLevelKey, branch)
        onBranchChange(branch)
    }
}

/**
 * Returns the module title as given, without passing it through desktopTopBarText.
 */
private fun bootstrapTitle(module: BootstrapRefreshModule): String = module.title

/**
 * Like the accessors above, these only read and write the value of the expanded state.
 */
private fun expandedValue(expanded: MutableState<Boolean>): Boolean = expanded.value

private fun setExpandedValue(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}
