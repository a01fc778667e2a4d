/*
 * Holds one serializable ERP snapshot: warehouses, connectors, webhook aliases, jobs and mappings,
 * plus a read-only flag.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding requires readOnly, warehouses, connectors and jobs; webhookProfiles and mappings become
 * empty lists when absent.
 */
@Serializable
data class ErpWorkspace(
    val readOnly: Boolean,
    val warehouses: List<ErpWarehouse>,
    val connectors: List<ErpConnector>,
    val webhookProfiles: List<ErpWebhookAlias> = emptyList(),
    val jobs: List<ErpJob>,
    val mappings: List<ErpMapping> = emptyList(),
)
