/*
 * Sends an EmailData as JSON to a Google Apps Script web app through one shared client, returning
 * the reply body. The web app's address is the system property optio.registration.endpoint (runs
 * and tests point it at this machine), by default the script placeholder.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kz.torvelia.core.getHttpClient

val client: HttpClient = getHttpClient()

suspend fun sendEmailViaGoogleScript(data: EmailData): String {
    val response = client.post(System.getProperty("optio.registration.endpoint", "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec")) {
        contentType(ContentType.Application.Json)
        setBody(data)
    }
    // Reads the whole reply body as a String.
    return response.body()
}
