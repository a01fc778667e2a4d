/*
 * Covers the import center end to end against a backend stub, plus the table parsers on their own.
 * Each backend test starts the stub on port 0, signs in a retail user and stores that login in
 * both session stores, so OptioOperationsApi can read back what an import wrote. stop() clears
 * both stores again. The ImportCenterState tests call it in a fixed order: load, then useFile or
 * usePaste, then runPreview, apply and, if needed, rollback. After each step they read preview,
 * history or error. The last two tests call parseDelimitedTable and parseImportTable directly and
 * need no backend.
 */
package kz.torvelia.core.main_utils.admin

import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.OptioAccessContext
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class ImportCenterTest {
    private lateinit var stub: RunningStub
    private lateinit var operations: OptioOperationsApi

    @BeforeTest
    fun signIn() = runBlocking<Unit> {
        stub = startBackendStub(port = 0)
        // Both session stores get this same login, and stop() clears both, so no session carries
        // over into the next test.
        val login = OptioAuthApi(stub.baseUrl).login("+77020000001", "retail123").getOrThrow()
        OptioSessionStore.set(OptioAccessContext(login.token, login.organizationId, login.balanceTenge, login.module, login.balanceVisible))
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        operations = OptioOperationsApi(normalizedBaseUrl = stub.baseUrl)
    }

    @AfterTest
    fun stop() {
        OptioSessionStore.clear()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * forceRefresh is requested on every call because the same test lists products before and
     * after apply and rollback. Sorting makes the assertion independent of backend order.
     */
    private suspend fun activeProductNames() = operations.listProducts(forceRefresh = true).getOrThrow().map { it.name }.sorted()

    @Test
    fun importsProductsFromCsvSkipsTheBadRowAndRollsTheBatchBack() = runBlocking<Unit> {
        val state = ImportCenterState(OptioAuthApi(stub.baseUrl), "org-retail")
        state.load()
        assertEquals("products", state.entityType)
        // Rows 1 and 2 have new SKUs, so they preview as CREATE. Row 3 has an empty name and the
        // price "abc", so it previews as ERROR. Apply then creates 2 rows and skips 1, which gives
        // 2 to 1 on the batch.
        val csv = "name,sku,salePriceTenge\nЧай,TEA-1,950\nКофе,COF-1,2400\n,BAD-1,abc\n"
        state.useFile("products.csv", csv.toByteArray())
        state.runPreview()
        assertEquals(listOf("CREATE", "CREATE", "ERROR"), state.preview!!.rows.map { it.action })
        state.apply()
        assertEquals(listOf("Кофе", "Чай"), activeProductNames())
        val batch = state.history.single()
        assertEquals(2 to 1, batch.createdCount to batch.skippedCount)
        // Rollback deactivates both created products. The history entry becomes ROLLED_BACK, but
        // `batch` still holds the copy taken before the rollback.
        state.rollback(batch)
        assertEquals(emptyList(), activeProductNames())
        assertEquals("ROLLED_BACK", state.history.single().status)
        // A second rollback of the same batch is refused: it sets error instead of throwing.
        state.rollback(batch)
        assertNotNull(state.error)
    }

    @Test
    fun platformConsoleImportsIntoTheChosenCompanyAndUpdatesByKey() = runBlocking<Unit> {
        // This is built with an explicit admin token and a target organization id, so the rows go
        // into org-retail on behalf of that caller.
        val state = ImportCenterState(OptioAuthApi(stub.baseUrl, "stub-admin-token"), "org-retail")
        state.load()
        state.usePaste("name\tsku\nЧай\tTEA-1")
        state.runPreview()
        state.apply()
        // The SKU TEA-1 is unchanged and only the name differs, so the preview matches the
        // existing product by key. It reports UPDATE, and apply renames the product instead of
        // adding a second one.
        state.usePaste("name\tsku\nЧай чёрный\tTEA-1")
        state.runPreview()
        assertEquals("UPDATE", state.preview!!.rows.single().action)
        state.apply()
        assertEquals(listOf("Чай чёрный"), activeProductNames())
    }

    @Test
    fun applyNeedsAtLeastOneRowWithoutErrors() = runBlocking<Unit> {
        val state = ImportCenterState(OptioAuthApi(stub.baseUrl), "org-retail")
        state.load()
        // The only row has a blank name and a price of -1, so no row is valid. Apply sets error
        // and records no batch in history.
        state.usePaste("name\tsalePriceTenge\n\t-1")
        state.runPreview()
        state.apply()
        assertNotNull(state.error)
        assertEquals(emptyList(), state.history)
    }

    @Test
    fun delimitedTablesHonourQuotesSemicolonsAndNeedRows() {
        // The header uses ';', and the quoted first value keeps its ';'. The doubled "" inside
        // quotes becomes one quote. The blank third line is skipped, so the data rows keep their
        // source numbers 2 and 4, with the header counted as 1.
        val table = parseDelimitedTable("name;sku\n\"Чай; зелёный\";T1\n\n\"Кофе \"\"Арабика\"\"\";K1")
        assertNull(table.error)
        assertEquals(listOf("Чай; зелёный", "Кофе \"Арабика\""), table.rows.map { it["name"] })
        assertEquals(listOf(2, 4), table.sourceRowNumbers)
        // A header with no data rows yields an error instead of an empty table.
        assertNotNull(parseDelimitedTable("name,sku\n").error)
    }

    @Test
    fun aSpreadsheetWithoutRowAndCellReferencesIsRead() {
        // Cells carry inline strings and no r attribute, and the rows carry no r attribute either.
        // The parser must therefore place values by their order alone.
        val cell = { text: String -> "<c t=\"inlineStr\"><is><t>$text</t></is></c>" }
        val sheet = "<worksheet><sheetData><row>${cell("name")}${cell("sku")}</row><row>${cell("Хлеб")}${cell("BR-1")}</row></sheetData></worksheet>"
        // The workbook here is a zip with a single sheet entry: it has no shared strings and no
        // workbook part.
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("xl/worksheets/sheet1.xml")); it.write(sheet.toByteArray()) }
        }.toByteArray()
        val table = parseImportTable("products.xlsx", bytes)
        assertEquals(listOf(mapOf("name" to "Хлеб", "sku" to "BR-1")), table.rows)
        // The header is source row 1, so the only data row is numbered 2.
        assertEquals(listOf(2), table.sourceRowNumbers)
    }
}
