/*
 * Reads and updates the signed-in account's appearance through one HTTP exchange: a GET when no
 * update is given, otherwise a PUT with a JSON body. Each exchange checks three times (before the
 * request, after the response and before returning) that the shared session store still holds this
 * snapshot, and aborts with a CancellationException otherwise. A 409 on an update is not a
 * failure; its body is parsed and returned with conflicted set.
 */
package kz.torvelia.core.operations

import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

import kz.torvelia.core.appearance.AccountAppearance
import kz.torvelia.core.appearance.AccountAppearanceResponse
import kz.torvelia.core.appearance.appearanceBrandIds
import kz.torvelia.core.appearance.UpdateAccountAppearance
import kz.torvelia.core.theme.AccountAppearanceSource
import kz.torvelia.core.theme.AppearanceRequestFailed
import kz.torvelia.core.theme.AppearanceWrite

internal class OptioAccountAppearanceSource(
  private val api: OptioOperationsApi,
  private val session: OptioCoreSessionSnapshot,
) : AccountAppearanceSource {
  /**
   * Reading reuses the GET path and keeps only the appearance, which may be null.
   */
  override suspend fun read(): AccountAppearance? = exchange(update = null).appearance
  override suspend fun update(request: UpdateAccountAppearance): AppearanceWrite = exchange(update = request)

  private suspend fun exchange(update: UpdateAccountAppearance?): AppearanceWrite {
    ensureCurrent()
    val response = HttpStatement(HttpRequestBuilder().apply {
      url("${api.normalizedBaseUrl}/api/v2/me/appearance")
      // Status checks are done by hand below, so the client must not throw on non-2xx responses.
      expectSuccess = false
      method = if (update == null) HttpMethod.Get else HttpMethod.Put
      optioAppHeaders(nextOperationRequestId())
      bearerAuth(session.token)
      if (update != null) {
        contentType(ContentType.Application.Json)
        setBody(update)
      }
    }, api.client).execute()
    ensureCurrent()
    // Only a PUT can conflict; a 409 on a GET falls through to the failure throw.
    val conflict = response.status.value == 409 && update != null
    if (!response.status.isSuccess() && !conflict) throw AppearanceRequestFailed(response.status.value)
    val body = response.body<AccountAppearanceResponse>()
    val appearance = body.appearance
    if (appearance != null && (
        appearance.schemaVersion != 1 ||
          appearance.revision < 1 || appearance.brandThemeId !in appearanceBrandIds
      )
    ) {
      // Reject appearance data with an unknown schema, an invalid revision or an unknown brand.
      throw AppearanceRequestFailed(422)
    }
    ensureCurrent()
    return AppearanceWrite(appearance = appearance, conflicted = conflict)
  }

  private fun ensureCurrent() {
    // This compares identity, so an equal but newly built snapshot still counts as a session
    // change.
    if (OptioCoreSessionStore.snapshot.value !== session) throw CancellationException("Appearance session changed")
  }
}
