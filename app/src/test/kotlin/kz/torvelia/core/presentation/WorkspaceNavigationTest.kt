/*
 * Checks which of seven distribution screen ids a Кладовщик with only inventory.view and
 * movement.view permissions may open, and which screen its workspace starts on.
 */
package kz.torvelia.core.presentation

import kotlin.test.Test
import kotlin.test.assertEquals
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.core.utils.model.data.Role
import kz.torvelia.core.utils.model.data.UserProfile

class WorkspaceNavigationTest {
    @Test
    fun warehouseKeeperOpensOnlyStockScreensAndStartsOnTheFirstOfThem() {
        val keeper = UserProfile(role = Role.Сотрудник, subRole = "Кладовщик", permissions = listOf("inventory.view", "movement.view"))
        // The !! makes an id with no distribution screen throw, so the test fails there instead of
        // quietly dropping that id.
        val opened = listOf("db", "or", "gm", "wh", "iv", "em", "mg")
            .filter { id -> keeper.canOpenDistributorScreen(workspaceScreenFor(BusinessModule.DISTRIBUTION, id)!!) }

        assertEquals(listOf("gm", "wh", "iv"), opened)
        assertEquals(Screen.GoodsMovement, workspaceStartScreen(BusinessModule.DISTRIBUTION, keeper))
    }
}
