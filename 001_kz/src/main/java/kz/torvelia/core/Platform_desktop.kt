/*
 * Supplies the desktop versions of the platform hooks the shared code calls: bundled font files, a
 * CIO-based Ktor client with timeouts, JSON and WebSockets, and clock and date helpers. Location
 * reads try MacOsCoreLocationReader first and fall back to GeoCoordinateCache. geocodeAddress asks
 * OpenStreetMap's Nominatim service and saves every hit into that cache, so later location reads
 * can return it. The permission, image-picker, back-handler and network-inspector hooks either do
 * nothing or give fixed answers. Each composable helper reads its callback through
 * rememberUpdatedState, so the object it remembers always calls the newest lambda.
 */
package kz.torvelia.core

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.json.json

import java.awt.Cursor
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import kz.torvelia.localdb.LocalWorkspaceRepository

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

private val isDesktop: Boolean = true
/**
 * Both flags start false and nothing in this file assigns them, so the matching getters here
 * always return false.
 */
private var isNetworkInspectorAvailable: Boolean = false
private var isLocalDbWorkspacePilotEnabled: Boolean = false
/**
 * This single limit applies to the whole geocoding call through withTimeoutOrNull and also to each
 * socket connect and read.
 */
private const val DESKTOP_GEO_TIMEOUT_MILLIS = 4_000L
private const val DESKTOP_NATIVE_LOCATION_TIMEOUT_MILLIS = 8_000L

fun getPlatform(): Platform = object : Platform {
    override val name: String = "Desktop"
}

@get:JvmName("currentPlatform") val platform: Platform get() = getPlatform()

@Composable
fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit) {
}

fun isDesktop(): Boolean = isDesktop

/**
 * Loads the resource path font/<res>.ttf; for example, res "roboto_light" resolves to
 * font/roboto_light.ttf.
 */
@Composable
fun font(
    name: String,
    res: String,
    weight: FontWeight,
    style: FontStyle
): Font = Font("font/$res.ttf", weight, style)

@Composable
fun robotoMediumFont(): FontFamily =
    FontFamily(Font("font/roboto_medium.ttf", FontWeight.Medium))

@Composable
fun robotoBoldFont(): FontFamily =
    FontFamily(Font("font/roboto_bold.ttf", FontWeight.Medium))

@Composable
fun robotoLightFont(): FontFamily =
    FontFamily(Font("font/roboto_light.ttf", FontWeight.Medium))

@Composable
fun robotoRegularFont(): FontFamily =
    FontFamily(Font("font/roboto_regular.ttf", FontWeight.Medium))

/**
 * A request may take up to 60 s in total, while a connection attempt gives up after 30 s. The JSON
 * setup comes from createJsonConfig, which also parses the geocoding replies below.
 */
fun getHttpClient(): HttpClient = HttpClient(CIO) {
    install(HttpTimeout) {
        connectTimeoutMillis = 30_000
        requestTimeoutMillis = 60_000
        socketTimeoutMillis = 60_000
    }
    install(ContentNegotiation) {
        json(createJsonConfig())
    }
    install(WebSockets)
}

fun isNetworkInspectorAvailable(): Boolean = isNetworkInspectorAvailable

fun initializeNetworkInspector() {
}

fun openNetworkInspector() {
}

fun clearNetworkInspector() {
}

fun isLocalDbWorkspacePilotEnabled(): Boolean = isLocalDbWorkspacePilotEnabled

/**
 * Always returns null on desktop.
 */
fun createLocalWorkspaceRepositoryOrNull(): LocalWorkspaceRepository? = null

fun resizePointerIcon(): PointerIcon =
    PointerIcon(Cursor(Cursor.E_RESIZE_CURSOR))

fun getPlatformTimeMillis(): Long = System.currentTimeMillis()

fun formatPlatformHourMinute(millis: Long): String {
    // A new SimpleDateFormat is built on every call because that class is not thread-safe and so
    // cannot be shared. It uses the default locale and time zone.
    val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    return formatter.format(Date(millis))
}

fun formatPlatformDateTime(millis: Long): String {
    val formatter = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
    return formatter.format(Date(millis))
}

/**
 * Compares calendar dates as text in the default time zone, so 23:59 today and 00:01 tomorrow give
 * different strings and the result is false.
 */
fun isPlatformToday(millis: Long): Boolean {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return formatter.format(Date(millis)) == formatter.format(Date())
}

/**
 * For each key it is given, the account-scoped wrapper builds a DesktopOrderRepository from that
 * key.
 */
fun getPlatformRepository(): OrderRepository =
    AccountScopedOrderRepository { key ->
        DesktopOrderRepository(key)
    }

fun getPartnersRepository(): PartnersRepository =
    DesktopPartnersRepository()

suspend fun getCurrentGeoCoordinates(): GeoCoordinates? {
    // Prefers a live fix and otherwise uses the recent cached coordinates; it returns null only
    // when both are missing.
    return MacOsCoreLocationReader.readCurrentLocation() ?: GeoCoordinateCache.recentOrNull()
}

suspend fun getGeoDiagnosticsSnapshot(): GeoDiagnosticsSnapshot {
    val current = getCurrentGeoCoordinates()
    val cached = GeoCoordinateCache.recentSnapshotOrNull()
    // The first flag is true if either source produced coordinates. The cached fields stay null
    // when the cache is empty.
    return GeoDiagnosticsSnapshot(
        current != null || cached != null,
        true,
        current,
        cached?.coordinates,
        cached?.capturedAt,
        cached?.quality,
        "macOS CoreLocation / OpenStreetMap fallback",
        null,
        when {
            // A live fix takes priority over the cache. With no live fix but a cache entry, the
            // status is "last_known_only".
            current != null -> "current_location_ok"
            cached != null -> "last_known_only"
            else -> "no_desktop_location_fix"
        }
    )
}

suspend fun geocodeAddress(address: String): GeoCoordinates? {
    val query = address.trim()
    // A blank address after trimming returns null at once, so no network request is made.
    if (query.isBlank()) return null
    return withTimeoutOrNull(DESKTOP_GEO_TIMEOUT_MILLIS) {
        fetchAddressCoordinates(query)
    }?.also { GeoCoordinateCache.save(it) }
}

// Looks the address up via Nominatim, restricted to Kazakhstan, taking the first match.
private suspend fun fetchAddressCoordinates(address: String): GeoCoordinates? = withContext(Dispatchers.IO) {
    // Form encoding turns the address into a safe query value; for example, spaces become '+'.
    val encodedAddress = URLEncoder.encode(address, Charsets.UTF_8.name())
    // The service address is the setting optio.geocoding.endpoint (runs and tests point it at the stand-in).
    val url = System.getProperty("optio.geocoding.endpoint", "https://nominatim.openstreetmap.org/search") + "?format=json&limit=1&countrycodes=kz&q=$encodedAddress"
    val connection = URI.create(url).toURL().openConnection() as HttpURLConnection
    connection.connectTimeout = DESKTOP_GEO_TIMEOUT_MILLIS.toInt()
    connection.readTimeout = DESKTOP_GEO_TIMEOUT_MILLIS.toInt()
    connection.requestMethod = "GET"
    connection.setRequestProperty("Accept", "application/json")
    connection.setRequestProperty("User-Agent", "ExampleApp-Desktop")
    try {
        // Any reply outside 2xx gives null, and the finally block still disconnects.
        if (connection.responseCode !in 200..299) return@withContext null
        val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        // Because the request says limit=1, the array holds no more than one match.
        createJsonConfig().parseToJsonElement(body).jsonArray.firstCoordinate()
    } catch (unreachable: IOException) {
        // No network, a refused connection or a read timeout gives null as well, like no match.
        null
    } finally {
        connection.disconnect()
    }
}

/**
 * Nominatim sends lat and lon as JSON strings, so they are read as text and then parsed. An empty
 * array, a missing field or a non-numeric value gives null.
 */
private fun JsonArray.firstCoordinate(): GeoCoordinates? {
    val item = firstOrNull()?.jsonObject ?: return null
    val lat = item["lat"]?.jsonPrimitive?.contentOrNull?.toDoubleOrNull() ?: return null
    val lon = item["lon"]?.jsonPrimitive?.contentOrNull?.toDoubleOrNull() ?: return null
    return GeoCoordinates(lat, lon)
}

@Composable
fun rememberGeoCoordinateReader(onResult: (GeoCoordinates?) -> Unit): GeoCoordinateReader {
    val scope = rememberCoroutineScope()
    val latestOnResult = rememberUpdatedState(onResult)
    // Each read starts a coroutine in the composition's scope, so a lookup still running is
    // cancelled when the caller leaves composition.
    return remember(scope) {
        object : GeoCoordinateReader {
            override fun read() {
                scope.launch {
                    latestOnResult.value(getCurrentGeoCoordinates())
                }
            }
        }
    }
}

@Composable
fun rememberNotificationPermissionRequester(onResult: (Boolean) -> Unit): PermissionRequestLauncher {
    val latestOnResult = rememberUpdatedState(onResult)
    return remember {
        object : PermissionRequestLauncher {
            /**
             * Reports the permission as granted at once, without asking the user.
             */
            override fun request() = latestOnResult.value(true)
        }
    }
}

@Composable
fun rememberProfileImagePicker(onResult: (String?) -> Unit): ProfileImagePicker {
    val latestOnResult = rememberUpdatedState(onResult)
    return remember {
        object : ProfileImagePicker {
            /**
             * Reports null at once because no picker is shown.
             */
            override fun pick() = latestOnResult.value(null)
        }
    }
}

/**
 * Always reports all three permissions as true, whatever refreshKey is.
 */
@Composable
fun rememberPlatformPermissionSnapshot(refreshKey: Int): PlatformPermissionSnapshot =
    PlatformPermissionSnapshot(
        true,
        true,
        true
    )

@Composable
fun PlatformProfileAvatarImage(
    fallback: DrawableResource,
    imageUri: String?,
    modifier: Modifier
) {
    // imageUri is ignored here: the fallback drawable is always drawn, cropped to fill the
    // modifier's bounds.
    Image(
        painter = painterResource(fallback),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop
    )
}
