/*
 * Prints receipts on macOS by running the CUPS usb backend executable as a child process. It runs
 * the backend without arguments to list attached printers, and with job arguments plus DEVICE_URI
 * to push an encoded TSPL payload. Settings and per-receipt auto-print claims persist in user
 * Preferences under one node. The usb mutex lets only one backend process run at a time, and print
 * looks the configured device up again before sending. Results separate failures before any bytes
 * could reach the printer from ones where delivery is unknown.
 */
package kz.torvelia.core.presentation

import java.io.IOException
import java.nio.file.Files
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.prefs.BackingStoreException
import java.util.prefs.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Prints TSPL receipts on macOS by running the CUPS `usb` backend directly,
 * bypassing print queues, and sending the raw bytes to the device.
 */
internal object MacUsbReceiptPrinter : ReceiptPrinter {
    /**
     * Lazy, so the node is first touched inside loadConfig's try, where a SecurityException falls
     * back to defaults.
     */
    private val preferences by lazy {
        Preferences.userRoot().node(
            "kz/torvelia/optio/retail/receipt-printer",
        )
    }
    /**
     * Held by both devices and print, so a listing never runs while a job is being sent and two
     * jobs never interleave.
     */
    private val usb = Mutex()
    /**
     * Makes the check-then-record of a claim atomic within this process without waiting behind a
     * slow print on the usb mutex.
     */
    private val autoClaims = Mutex()
    private val usbUri = Regex("""^direct (usb://[^\s"]+) """)
    /**
     * Matches a CMD field at line start or after a semicolon whose command list names TSPL or
     * TSPL2 as a whole word, so "CMD:ZPL,TSPL2;" matches but "CMD:TSPLX" does not.
     */
    private val tspl =
        Regex("""(?:^|;)CMD:[^;"]*\bTSPL2?\b""", RegexOption.IGNORE_CASE)

    override fun loadConfig(): PrinterConfig =
        try {
            // An unknown or missing paper name falls back to MM80, and copies are clamped, so a
            // stored 7 loads as 3 and 0 loads as 1.
            PrinterConfig(
                deviceId = preferences["deviceId", ""],
                paper =
                    ReceiptPaper.entries.find {
                        it.name == preferences["paper", ""]
                    } ?: ReceiptPaper.MM80,
                autoPrint = preferences.getBoolean("autoPrint", false),
                printLogo = preferences.getBoolean("printLogo", true),
                copies = preferences.getInt("copies", 1).coerceIn(1, 3),
            )
        } catch (_: SecurityException) {
            PrinterConfig()
        }

    override suspend fun saveConfig(config: PrinterConfig) =
        withContext(Dispatchers.IO) {
            try {
                preferences.put("deviceId", config.deviceId)
                preferences.put("paper", config.paper.name)
                preferences.putBoolean("autoPrint", config.autoPrint)
                preferences.putBoolean("printLogo", config.printLogo)
                preferences.putInt("copies", config.copies)
                // Flushing forces the write to the backing store, and a failure there is reported
                // as false instead of thrown.
                preferences.flush()
                true
            } catch (_: BackingStoreException) {
                false
            } catch (_: SecurityException) {
                false
            }
        }

    // Records each receipt once, so an auto-print attempt is claimed at most once.
    override suspend fun claimAutoPrint(
        organizationId: String,
        receiptId: String,
    ): Boolean =
        withContext(Dispatchers.IO) {
            autoClaims.withLock {
                try {
                    // Hashing yields a fixed 64-character hex key, under the Preferences key
                    // length limit of 80, whatever the lengths of the two IDs.
                    val key =
                        MessageDigest
                            .getInstance("SHA-256")
                            .digest("$organizationId/$receiptId".encodeToByteArray())
                            .joinToString("") { "%02x".format(it) }
                    val claims = preferences.node("auto-attempts")
                    // Any nonzero timestamp means the receipt was already claimed; nothing here
                    // removes a claim, so every later call for the same pair returns false.
                    if (claims.getLong(key, 0L) != 0L) return@withContext false
                    claims.putLong(key, System.currentTimeMillis())
                    // Flushed before returning true, so the claim is persisted before the caller
                    // acts on it.
                    claims.flush()
                    true
                } catch (_: BackingStoreException) {
                    false
                } catch (_: SecurityException) {
                    false
                }
            }
        }

    override suspend fun devices(): List<ReceiptPrinterDevice> =
        withContext(Dispatchers.IO) { usb.withLock { discover() } }

    // Lists USB printers reported by the CUPS backend that advertise TSPL support.
    private fun discover(): List<ReceiptPrinterDevice> {
        // Output goes to a file rather than a pipe, so the backend cannot stall on a full pipe
        // buffer while nobody reads it.
        val listing = Files.createTempFile("optio-usb-", ".txt")
        return try {
            val process =
                ProcessBuilder("/usr/libexec/cups/backend/usb")
                    .redirectOutput(listing.toFile())
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start()
            // A timeout or a nonzero exit yields no devices rather than a partial listing.
            if (!process.completedWithin(seconds = 4) || process.exitValue() != 0) {
                emptyList()
            } else {
                Files
                    .readAllLines(listing)
                    .mapNotNull { line ->
                        val language =
                            line.split('"').find { it.contains("CMD:", ignoreCase = true) }.orEmpty()
                        if (!tspl.containsMatchIn(language)) return@mapNotNull null
                        val uri = usbUri.find(line)?.groupValues?.get(1) ?: return@mapNotNull null
                        // Field values end at the next semicolon, and a missing field gives an
                        // empty string.
                        val model = line.substringAfter("MDL:", "").substringBefore(';')
                        val maker = line.substringAfter("MFG:", "").substringBefore(';')
                        // Blank maker or model parts are dropped from the name, and if both are
                        // blank the URI is used as the name.
                        ReceiptPrinterDevice(
                            id = uri,
                            name =
                                listOf(maker, model)
                                    .filter(String::isNotBlank)
                                    .joinToString(" ")
                                    .ifBlank { uri },
                        )
                    }.distinctBy { it.id }
            }
        } catch (_: IOException) {
            emptyList()
        } finally {
            // Runs on every path, so the listing file never outlives the call.
            Files.deleteIfExists(listing)
        }
    }

    override suspend fun print(
        receipt: ThermalReceipt,
        config: PrinterConfig,
        stillAuthorized: () -> Boolean,
    ): PrintResult =
        withContext(Dispatchers.IO) {
            usb.withLock {
                if (config.deviceId.isBlank() || !stillAuthorized()) {
                    return@withLock PrintResult.UNAVAILABLE
                }
                // Fresh discovery means an unplugged or non-TSPL device yields UNAVAILABLE before
                // anything is written.
                val device =
                    discover().find { it.id == config.deviceId }
                        ?: return@withLock PrintResult.UNAVAILABLE
                val payload =
                    TsplReceiptRaster.encode(receipt, config)
                        ?: return@withLock PrintResult.INVALID_RECEIPT
                val file = Files.createTempFile("optio-receipt-", ".bin")
                val log = Files.createTempFile("optio-receipt-status-", ".txt")
                // Separates failures before the backend starts (UNAVAILABLE, nothing sent) from
                // those after (UNCERTAIN, bytes may have reached the printer).
                var transferStarted = false
                try {
                    Files.write(file, payload)
                    // Authorization is checked again after encoding and writing, just before the
                    // process launches.
                    if (!stillAuthorized()) return@withLock PrintResult.UNAVAILABLE
                    // Arguments follow the CUPS backend order of job id, user, title, copies,
                    // options and file, while the target comes from DEVICE_URI.
                    val send =
                        ProcessBuilder(
                            "/usr/libexec/cups/backend/usb",
                            "1",
                            "optio",
                            "Optio receipt",
                            "1",
                            "",
                            file.toString(),
                        ).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                            .redirectError(log.toFile())
                    send.environment()["DEVICE_URI"] = device.id
                    // Fixing the locale keeps the backend's status messages in a form the "Sent …
                    // bytes" check can match.
                    send.environment()["LC_ALL"] = "C"
                    val process = send.start()
                    transferStarted = true
                    if (
                        !process.completedWithin(seconds = 15) ||
                        process.exitValue() != 0
                    ) {
                        // After a timeout or a failed exit, some bytes may already be on the
                        // device, so the result is UNCERTAIN rather than UNAVAILABLE.
                        PrintResult.UNCERTAIN
                    } else {
                        val result =
                            if (Files.readAllLines(log).any {
                                    // Only an exact count confirms delivery: a 4812-byte payload
                                    // needs the line "Sent 4812 bytes" in the backend's stderr
                                    // log.
                                    it.contains("Sent ${payload.size} bytes")
                                }
                            ) {
                                PrintResult.SENT_TO_DEVICE
                            } else {
                                PrintResult.UNCERTAIN
                            }
                        result
                    }
                } catch (_: IOException) {
                    if (transferStarted) PrintResult.UNCERTAIN else PrintResult.UNAVAILABLE
                } finally {
                    // Deletes both temp files on every path after creation, including the early
                    // return for lost authorization.
                    Files.deleteIfExists(file)
                    Files.deleteIfExists(log)
                }
            }
        }

    /**
     * waitFor returns false on timeout; finally kills a still-running process even if waiting was
     * interrupted.
     */
    private fun Process.completedWithin(seconds: Long): Boolean =
        try {
            waitFor(seconds, TimeUnit.SECONDS)
        } finally {
            if (isAlive) destroyForcibly()
        }
}
