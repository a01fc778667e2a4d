/*
 * Toggles a connector's selection: choosing the selected connector again clears it by passing
 * null.
 */
package kz.torvelia.core.main_utils.integrations

import kz.torvelia.core.operations.ErpConnector

internal class ErpConnectorSelectAction(
    private val select: (String?) -> Unit,
    private val connector: ErpConnector,
    private val selected: String?,
) : () -> Unit {
        /**
         * The comparison uses the selection captured when this action was built.
         */
        override fun invoke() = select(
            if (connector.id == selected) {
                null
            } else {
                connector.id
            },
        )
}
