package kz.torvelia.core.main_utils.integrations

import kz.torvelia.core.operations.ErpConnector
import kz.torvelia.core.operations.ErpJob

// Form for an ERP action, optionally bound to a connector or a job.
internal data class ErpForm(
    val title: String,
    val action: String,
    val fields: List<DraftField> = emptyList(),
    val hiddenValues: Map<String, String> = emptyMap(),
    val message: String? = null,
    val connector: ErpConnector? = null,
    val job: ErpJob? = null
)
