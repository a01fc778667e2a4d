/*
 * Keeps counterparties as one JSON list in partners_database.json, resolved against the working
 * directory. Each save reads the whole list, appends the new entry and rewrites the file.
 */
package kz.torvelia.core

import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kz.torvelia.core.main_utils.partners.model.data.Counterparty

class DesktopPartnersRepository : PartnersRepository {
    private val fileName = "partners_database.json"

    override fun saveCounterparty(partner: Counterparty) {
        val file = File(fileName)
        val currentList = if (file.exists()) {
            Json.decodeFromString(ListSerializer(Counterparty.serializer()), file.readText()).toMutableList()
        } else {
            mutableListOf()
        }
        // There is no duplicate check, so saving the same partner twice stores it twice.
        currentList.add(partner)
        val json = Json.encodeToString(ListSerializer(Counterparty.serializer()), currentList)
        File(fileName).writeText(json)
    }

    override fun getAllCounterparties(): List<Counterparty> {
        val file = File(fileName)
        if (!file.exists()) return emptyList()
        return try {
            Json.decodeFromString(ListSerializer(Counterparty.serializer()), file.readText())
        } catch (e: Exception) {
            emptyList()
        }
    }
}
