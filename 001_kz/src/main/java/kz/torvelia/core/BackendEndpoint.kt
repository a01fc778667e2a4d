/*
 * Picks the backend base URL from a platform default, build flags and an optional override. Each
 * candidate is trimmed and loses one trailing slash, then is matched against two allowed shapes: a
 * loopback http URL with an optional port, or an http URL on a private IPv4 address for device QA.
 * The iOS and loopback resolvers choose the runtime default. resolveBackendCandidateForRuntime
 * then keeps any later candidate within the bounds that default sets.
 */
package kz.torvelia.core

private val iosQaEndpointPattern = Regex("""http://([0-9]{1,3}(?:[.][0-9]{1,3}){3}):([0-9]{1,5})""")
private val loopbackDebugBackendPattern =
    Regex("""^http://(?:localhost|127\.0\.0\.1)(?::([0-9]{1,5}))?$""", RegexOption.IGNORE_CASE)

/**
 * The candidate is checked against whatever platformBackendBaseUrl returns on this platform, so it
 * cannot leave that platform's QA or loopback bounds.
 */
fun platformBackendCandidateUrl(candidate: String?): String {
    return resolveBackendCandidateForRuntime(
        runtimeDefaultUrl = platformBackendBaseUrl(),
        candidate = candidate,
    )
}

fun resolveBackendCandidateForRuntime(
    runtimeDefaultUrl: String,
    candidate: String?,
): String {
    val runtimeDefault = runtimeDefaultUrl.trim().removeSuffix("/")
    val selected = candidate?.trim()?.removeSuffix("/")?.takeIf { it.isNotBlank() } ?: runtimeDefault
    // A device QA default admits only itself, and any other candidate throws
    // IllegalArgumentException.
    require(!isPrivateIosQaEndpoint(runtimeDefault) || selected == runtimeDefault) {
        "This QA bundle is pinned to its configured endpoint"
    }
    require(!isAllowedLoopbackDebugBackend(runtimeDefault) || isAllowedLoopbackDebugBackend(selected)) {
        "Loopback-only runtime cannot connect to a non-loopback backend"
    }
    return selected
}

fun resolveLoopbackDebugBackend(
    productionUrl: String,
    isDebugBinary: Boolean,
    override: String?,
): String {
    if (!isDebugBinary) return productionUrl
    // An override that is not a loopback URL is dropped without error, and production is used
    // instead.
    val endpoint = override?.trim()?.removeSuffix("/")?.takeIf(::isAllowedLoopbackDebugBackend)
    return endpoint ?: productionUrl
}

fun resolveRequiredLoopbackQaBackend(
    productionUrl: String,
    isQaRuntime: Boolean,
    override: String?,
): String {
    if (!isQaRuntime) return productionUrl
    val endpoint = override?.trim()?.removeSuffix("/")?.takeIf(::isAllowedLoopbackDebugBackend)
    // Unlike the debug resolver, a missing or non-loopback override throws here.
    return requireNotNull(endpoint) {
        "QA runtime requires an http://localhost or http://127.0.0.1 backend endpoint"
    }
}

fun resolveIosBackend(
    productionUrl: String,
    qaDefaultUrl: String,
    isDebugBinary: Boolean,
    isQaBundle: Boolean,
    override: String?,
    deviceQaEndpoint: String? = null,
): String {
    // Non-QA bundles ignore qaDefaultUrl and deviceQaEndpoint.
    if (!isQaBundle) return resolveLoopbackDebugBackend(productionUrl, isDebugBinary, override)
    require(isDebugBinary) { "An iOS QA bundle requires a debug binary" }
    // deviceQaEndpoint is used exactly as given, without trimming. Otherwise the override, or else
    // qaDefaultUrl, must be a loopback URL.
    return if (deviceQaEndpoint != null) {
        require(isPrivateIosQaEndpoint(deviceQaEndpoint)) { "Invalid physical iPhone QA endpoint" }
        deviceQaEndpoint
    } else resolveRequiredLoopbackQaBackend(productionUrl, isQaRuntime = true, override ?: qaDefaultUrl)
}

// Accepts only http://<private IPv4>:<port 1024..65535> endpoints without leading-zero octets.
private fun isPrivateIosQaEndpoint(value: String): Boolean {
    val match = iosQaEndpointPattern.matchEntire(value) ?: return false
    val octets = match.groupValues[1].split(".")
    // Octets such as "010" are rejected, so each address has a single spelling.
    if (
        octets.any { octet ->
            octet.length > 1 && octet.startsWith('0')
        }
    ) {
        return false
    }
    val address = octets.map { octet -> octet.toInt() }
    // The regex allows up to three digits, so values like 300 are only caught here.
    if (address.any { octet -> octet !in 0..255 }) return false
    val port = match.groupValues[2].toInt()
    if (port !in 1024..65535) return false
    val first = address[0]
    val second = address[1]
    return first == 10 ||
        (first == 172 && second in 16..31) ||
        (first == 192 && second == 168) ||
        (first == 169 && second == 254)
}

private fun isAllowedLoopbackDebugBackend(value: String): Boolean {
    val match = loopbackDebugBackendPattern.matchEntire(value) ?: return false
    val port = match.groupValues[1].takeIf(String::isNotEmpty)?.toIntOrNull()
    return port == null || port in 1..65535
}
