/*
 * Each editor field lives in a Compose MutableState that the caller owns and passes in. The change
 * callbacks normalise raw input and hand it to a matching write helper, and the read helpers
 * return the current value. Free-text fields are capped at 100 characters, the code at 36 after
 * trimming, and numeric targets at 15 digits, while buyer and product selections are stored as
 * given. The revoke path keeps a boolean between clicks, and the sharing toggle keeps linked ids
 * in step inside one set.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.runtime.MutableState
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import kz.torvelia.core.dms.DmsOption
import kz.torvelia.core.dms.DmsPartner

// State readers and writers and the input callbacks for the network, partner and region editors.

private fun writeBuyers(buyers: MutableState<List<DmsOption>>, value: List<DmsOption>) {
    // Replaces the whole list in one assignment, so observers see a single change rather than
    // per-item edits.
    buyers.value = value
}

private fun readBuyer(buyer: MutableState<String>): String =
    buyer.value

private fun writeBuyer(buyer: MutableState<String>, value: String) {
    buyer.value = value
}

private fun readRegion(region: MutableState<String>): String =
    region.value

private fun writeRegion(region: MutableState<String>, value: String) {
    region.value = value
}

private fun readTerritory(territory: MutableState<String>): String =
    territory.value

private fun writeTerritory(territory: MutableState<String>, value: String) {
    territory.value = value
}

private fun onNetworkQueryChange(query: MutableState<String>, it: String) {
    // take(100) silently cuts longer pasted text instead of rejecting it.
    writeQuery(query, it.take(100))
}

private fun onBuyerChange(buyer: MutableState<String>, it: String) {
    // The buyer value is stored untrimmed and uncapped, unlike the free-text fields.
    writeBuyer(buyer, it)
}

private fun onRegionChange(region: MutableState<String>, it: String) {
    writeRegion(region, it.take(100))
}

private fun onTerritoryChange(territory: MutableState<String>, it: String) {
    writeTerritory(territory, it.take(100))
}

private fun readCode(code: MutableState<String>): String =
    code.value

private fun writeCode(code: MutableState<String>, value: String) {
    code.value = value
}

private fun onCodeChange(code: MutableState<String>, it: String) {
    // Trimming happens before the cap so surrounding spaces do not use up the 36 characters; for
    // example "  ab12  " is stored as "ab12".
    writeCode(code, it.trim().take(36))
}

private fun readRevoke(revoke: MutableState<Boolean>): Boolean =
    revoke.value

private fun writeRevoke(revoke: MutableState<Boolean>, value: Boolean) {
    revoke.value = value
}

// The first click only asks for confirmation; the second one submits the revoke.
private fun onRevokeClick(
    submit: (DmsAction, DmsCommand) -> Unit,
    partner: DmsPartner,
    revoke: MutableState<Boolean>
) {
    // This function only ever sets the flag to true, so every click after the first calls submit
    // with the partner id.
    if (readRevoke(revoke)) {
        submit(DmsAction.REVOKE, DmsCommand(partner.id))
    } else {
        writeRevoke(revoke, true)
    }
}

private fun readPartnerRegion(region: MutableState<String>): String =
    region.value

private fun writePartnerRegion(region: MutableState<String>, value: String) {
    region.value = value
}

private fun readPartnerTerritory(territory: MutableState<String>): String =
    territory.value

private fun writePartnerTerritory(territory: MutableState<String>, value: String) {
    territory.value = value
}

private fun readTarget(target: MutableState<String>): String =
    target.value

private fun writeTarget(target: MutableState<String>, value: String) {
    target.value = value
}

private fun onPartnerRegionChange(region: MutableState<String>, it: String) {
    writePartnerRegion(region, it.take(100))
}

private fun onPartnerTerritoryChange(territory: MutableState<String>, it: String) {
    writePartnerTerritory(territory, it.take(100))
}

// Keeps digits only.
private fun onTargetChange(target: MutableState<String>, it: String) {
    // Filtering runs before take, so the 15 limit counts digits only; for example "8 (701) 23"
    // becomes "870123".
    writeTarget(target, it.filter { c -> c.isDigit() }.take(15))
}

// ─── Sharing step ────────────────────────────────────────────────────────────

private fun readSharing(sharing: MutableState<Set<String>>): Set<String> =
    sharing.value

private fun writeSharing(sharing: MutableState<Set<String>>, value: Set<String>) {
    sharing.value = value
}

// Enabling REVENUE also enables SECONDARY; disabling SECONDARY also disables REVENUE.
private fun onSharingToggle(id: String, sharing: MutableState<Set<String>>, enabled: Boolean) {
    // Tracing it: enabling REVENUE on an empty set gives {REVENUE, SECONDARY}, and disabling
    // SECONDARY on {REVENUE, SECONDARY, X} gives {X}. Disabling REVENUE leaves SECONDARY, and
    // enabling SECONDARY does not add REVENUE. Set semantics make repeated enables or disables
    // no-ops.
    writeSharing(
        sharing,
        if (enabled) readSharing(sharing) + id + (if (id == "REVENUE") setOf("SECONDARY") else emptySet())
        else readSharing(sharing) - id - (if (id == "SECONDARY") setOf("REVENUE") else emptySet())
    )
}

private fun readPartnerQuery(query: MutableState<String>): String =
    query.value

private fun writePartnerQuery(query: MutableState<String>, value: String) {
    query.value = value
}

private fun readCatalog(catalog: MutableState<List<DmsOption>>): List<DmsOption> =
    catalog.value

private fun writeCatalog(catalog: MutableState<List<DmsOption>>, value: List<DmsOption>) {
    // The catalog is replaced wholesale; readCatalog returns whatever list was last written.
    catalog.value = value
}

private fun readOwnProduct(ownProduct: MutableState<String>): String =
    ownProduct.value

private fun writeOwnProduct(ownProduct: MutableState<String>, value: String) {
    ownProduct.value = value
}

private fun readPartnerProduct(partnerProduct: MutableState<String>): String =
    partnerProduct.value

private fun writePartnerProduct(partnerProduct: MutableState<String>, value: String) {
    partnerProduct.value = value
}

private fun onPartnerQueryChange(query: MutableState<String>, it: String) {
    // The partner search text gets the same 100-character cap as the network query.
    writePartnerQuery(query, it.take(100))
}

private fun onOwnProductChange(ownProduct: MutableState<String>, it: String) {
    // Product selections are stored exactly as received, with no trim or length cap.
    writeOwnProduct(ownProduct, it)
}

private fun onPartnerProductChange(partnerProduct: MutableState<String>, it: String) {
    writePartnerProduct(partnerProduct, it)
}

private fun readPlanTarget(target: MutableState<String>): String =
    target.value

private fun writePlanTarget(target: MutableState<String>, value: String) {
    target.value = value
}

// Keeps digits only.
private fun onPlanTargetChange(target: MutableState<String>, it: String) {
    // Same digit filter and 15-digit cap as onTargetChange, but it writes the plan target state
    // instead.
    writePlanTarget(target, it.filter { c -> c.isDigit() }.take(15))
}
