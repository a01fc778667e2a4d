/*
 * Lists the manufacturer sections, each pairing a string id with the ManufacturerText key for its
 * title.
 */
package kz.torvelia.core.presentation

/**
 * Kotlin's entries and values() return sections in this declaration order.
 */
internal enum class ManufacturerScreen(
    val id: String,
    val text: ManufacturerText
) {
    ADMINISTRATION("administration", ManufacturerText.Administration),
    /**
     * Ids and text keys need not match: DASHBOARD shows Overview, and REPORTS below shows
     * ReportBuilder.
     */
    DASHBOARD("dashboard", ManufacturerText.Overview),
    RAW_MATERIALS("rawMaterials", ManufacturerText.RawMaterials),
    FINISHED_PRODUCTS("finishedProducts", ManufacturerText.FinishedProducts),
    RECIPES("recipes", ManufacturerText.Recipes),
    PRODUCTION("production", ManufacturerText.Production),
    WAREHOUSE("warehouse", ManufacturerText.Warehouse),
    EMPLOYEES("employees", ManufacturerText.Employees),
    ACCESS("access", ManufacturerText.Access),
    REPORTS("reports", ManufacturerText.ReportBuilder),
    INTEGRATIONS("integrations", ManufacturerText.Integrations),
    SETTINGS("settings", ManufacturerText.Settings)
}
