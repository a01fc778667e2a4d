package kz.torvelia.core.main_utils.integrations

// One readiness row: a title, its detail and whether the check passed.
internal data class IntegrationReadinessCheck(
    val title: String,
    val detail: String,
    val ready: Boolean
)
