package kz.torvelia.core.main_utils

import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import kz.torvelia.stub.startBackendStub

class A15DebugTest {
    @Test
    fun debug() {
        val stub = startBackendStub()
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        runBlocking {
            val r = signInDesktop("+77010000001", "owner123")
            println("RESULT: $r")
            r.exceptionOrNull()?.printStackTrace()
        }
        stub.stop()
    }
}
