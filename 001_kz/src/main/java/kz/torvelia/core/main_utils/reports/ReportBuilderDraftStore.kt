/*
 * Saves, loads and clears report builder drafts as JSON files in a hidden folder under the user's
 * home, one file per module and document type. load returns null when the file is missing or
 * cannot be decoded as a draft.
 */
package kz.torvelia.core.main_utils.reports

import java.io.File
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object ReportBuilderDraftStore {
    /**
     * Unknown keys are skipped when decoding, and defaults are always written, so every field
     * appears in the file.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val directory: File = File(System.getProperty("user.home"), ".optio")

    fun load(module: String, documentType: String): ReportBuilderDraftDto? {
        val file = draftFile(module = module, documentType = documentType)
        if (!file.exists()) return null
        return try {
            json.decodeFromString<ReportBuilderDraftDto>(file.readText())
        } catch (e: SerializationException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun save(draft: ReportBuilderDraftDto) {
        val file = draftFile(draft.module, draft.documentType)
        // Creates the folder on first save, and writeText replaces any earlier draft for the same
        // pair.
        file.parentFile?.mkdirs()
        file.writeText(json.encodeToString(draft))
    }

    fun clear(module: String, documentType: String) {
        draftFile(module, documentType).takeIf { it.exists() }?.delete()
    }

    /**
     * Module "a/b" with an empty type maps to report-builder-draft-ab-default.json, so different
     * inputs can share one file.
     */
    private fun draftFile(module: String, documentType: String): File {
        val safeModule = safeFileSegment(module)
        val safeDocumentType = safeFileSegment(documentType)
        return File(directory, "report-builder-draft-$safeModule-$safeDocumentType.json")
    }

    // Keeps only letters, digits, '-' and '_' so the segment is safe inside a file name.
    private fun safeFileSegment(segment: String): String =
        segment.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
            .ifBlank { "default" }
}
