/*
 * Checks resolveRequiredLoopbackQaBackend. With the QA flag off, the production address is kept.
 * With it on, the endpoint is trimmed of spaces and a trailing slash. A non-loopback or missing
 * endpoint throws IllegalArgumentException.
 */
package kz.torvelia.core

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class BackendEndpointTest {
    @Test
    fun qaRuntimeUsesOnlyLoopbackEndpoints() {
        assertEquals("https://prod", resolveRequiredLoopbackQaBackend("https://prod", false, "http://127.0.0.1:8080"))
        assertEquals("http://127.0.0.1:8080", resolveRequiredLoopbackQaBackend("https://prod", true, " http://127.0.0.1:8080/ "))
        assertFailsWith<IllegalArgumentException> { resolveRequiredLoopbackQaBackend("https://prod", true, "http://10.0.0.5:8080") }
        assertFailsWith<IllegalArgumentException> { resolveRequiredLoopbackQaBackend("https://prod", true, null) }
    }
}
