/*
 * Shows a developer sign-in form that, once an admin token has been checked against a backend, is
 * replaced by the organization management screen. The composable keeps the token, the verified
 * URL, both text inputs, the error text and a busy flag in remembered state. verifyAndOpen first
 * checks the entered URL with platformBackendCandidateUrl, then calls PlatformAdminApi.listApps in
 * a coroutine, and stores the token and URL only if that call finishes without throwing. While
 * adminToken is non-blank, the management branch is drawn and the function returns early; its
 * sign-out callback clears both values so the form comes back. developerConsoleLoginError turns
 * exception messages into localized text.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.SessionDto
import kz.torvelia.core.isDesktop
import kz.torvelia.core.platformBackendBaseUrl
import kz.torvelia.core.platformBackendCandidateUrl
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

@Composable
fun PlatformConsoleScreen(
    onBack: () -> Unit,
    onReadOnlySession: (SessionDto) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Computed once and kept across recompositions; it seeds the URL field and is the fallback URL
    // handed to the management screen.
    val runtimeBackendUrl = remember { platformBackendBaseUrl() }
    // Held with plain remember rather than rememberSaveable, so it is not restored from saved
    // state, while the URL input is; a restored screen starts again at the form.
    var adminToken by remember { mutableStateOf<String?>(null) }
    var verifiedBackendUrl by remember { mutableStateOf<String?>(null) }
    // Keyed on runtimeBackendUrl, so the field resets to the new default if that value ever
    // differs; otherwise the user's edits survive state restoration.
    var backendUrlInput by rememberSaveable(runtimeBackendUrl) { mutableStateOf(runtimeBackendUrl) }
    // Plain remember keeps the typed token out of saved instance state, so it is empty after
    // restoration.
    var tokenInput by remember { mutableStateOf("") }
    var loginError by remember { mutableStateOf<String?>(null) }
    // Both guards against a second concurrent verification in verifyAndOpen and drives the
    // disabled button and the "Checking..." label.
    var isVerifying by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val colors = optioColors()
    // Control path: trim the token, resolve the entered URL, and only for a non-blank token with
    // no check in flight, launch the verification. A URL that platformBackendCandidateUrl rejects
    // by throwing skips the network call and shows the local-backend error instead. A blank token
    // does nothing at all.
    val verifyAndOpen: () -> Unit = {
        val token = tokenInput.trim()
        runCatching { platformBackendCandidateUrl(backendUrlInput) }
            .onSuccess { candidateUrl ->
                if (token.isNotBlank() && !isVerifying) {
                    // The scope belongs to this composition, so leaving the screen cancels an
                    // in-flight check.
                    scope.launch {
                        isVerifying = true
                        loginError = null
                        // runCatching also traps CancellationException; the let rethrows it so a
                        // cancelled coroutine ends instead of being reported as a login failure,
                        // and any other throwable becomes the error value.
                        val error = runCatching {
                            PlatformAdminApi(candidateUrl, token).listApps()
                        }.exceptionOrNull()?.let { throwable ->
                            if (throwable is CancellationException) throw throwable else throwable
                        }
                        // Success only means listApps returned without throwing; its result is
                        // discarded and serves purely as an access probe for this token and URL
                        // pair.
                        if (error == null) {
                            verifiedBackendUrl = candidateUrl
                            adminToken = token
                        } else {
                            // Clearing both values on failure drops any earlier verified pair, so
                            // a failed re-check never leaves a stale session open.
                            verifiedBackendUrl = null
                            adminToken = null
                            loginError = developerConsoleLoginError(error.message)
                        }
                        // Runs after either branch, re-enabling the buttons; it is skipped only
                        // when cancellation was rethrown above.
                        isVerifying = false
                    }
                }
            }
            .onFailure {
                // The entered backend URL is not allowed for this build
                loginError = localizedUiText(
                    ru = "Эта QA-сборка разрешает только локальный backend.",
                    kk = "Бұл QA жинағы тек жергілікті backend-ке рұқсат береді.",
                    en = "This QA build allows only a local backend.",
                    tr = "Bu QA derlemesi yalnızca yerel backend'e izin verir.",
                )
            }
    }

    // Sole switch between the two screens: a non-null, non-blank token means verification
    // succeeded.
    if (!adminToken.isNullOrBlank()) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(colors.appBackground)
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only non-desktop layouts get this title bar with an exit button; on desktop the
            // management screen is drawn without it.
            if (!isDesktop()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.panel)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "Optio Console",
                            color = colors.textPrimary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    OutlinedButton(onClick = onBack, shape = RoundedCornerShape(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                            Icon(imageVector = Icons.Rounded.ArrowBack, contentDescription = null, modifier = Modifier.size(15.dp))
                            Text(text = localizedUiText("Выйти", "Шығу", "Exit", "Çık"), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            // The URL falls back to the runtime default when no verified URL is stored. The final
            // lambda is the sign-out path: it clears token and URL, and the next recomposition
            // shows the form again.
            OrganizationManagementScreen(
                Modifier.weight(1f),
                adminToken,
                verifiedBackendUrl ?: runtimeBackendUrl,
                onBack,
                onReadOnlySession,
                {
                    adminToken = null
                    verifiedBackendUrl = null
                },
            )
        }
        // Returning here keeps the sign-in form from also being composed below the console.
        return
    }

    // imePadding lifts the centered card above the on-screen keyboard so the token field stays
    // visible.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.appBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn(max = 460.dp) followed by fillMaxWidth lets the card fill narrow screens but
        // caps it on wide ones.
        Card(
            modifier = Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.card),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            shape = RoundedCornerShape(8.dp),
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(text = "Optio Console", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(
                    text = localizedUiText(
                        ru = "Вход разработчика платформы",
                        kk = "Платформа әзірлеушісінің кіруі",
                        en = "Platform developer sign-in",
                        tr = "Platform geliştirici girişi",
                    ),
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                )
                Text(
                    text = localizedUiText(
                        ru = "Код хранится как OPTIO_ADMIN_TOKEN на backend.",
                        kk = "Код backend жүйесінде OPTIO_ADMIN_TOKEN ретінде сақталады.",
                        en = "The code is stored as OPTIO_ADMIN_TOKEN on the backend.",
                        tr = "Kod backend üzerinde OPTIO_ADMIN_TOKEN olarak saklanır.",
                    ),
                    color = colors.textMuted,
                    fontSize = 12.sp,
                )
                // Any edit clears loginError, so a stale message never describes input that has
                // since changed.
                OutlinedTextField(
                    value = backendUrlInput,
                    onValueChange = {
                        backendUrlInput = it
                        loginError = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "Backend URL") },
                    singleLine = true,
                )
                // The token is masked on screen but is still kept in plain state.
                OutlinedTextField(
                    value = tokenInput,
                    onValueChange = {
                        tokenInput = it
                        loginError = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "OPTIO_ADMIN_TOKEN") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                Spacer(Modifier.height(4.dp))
                loginError?.let { error ->
                    Text(text = error, color = colors.danger, fontSize = 12.sp)
                }
                // Mirrors the token and busy checks in verifyAndOpen. The URL is not checked here,
                // so a disallowed URL is reported only after the button is pressed.
                val canSubmit = tokenInput.isNotBlank() && !isVerifying
                // Desktop puts the buttons in one right-aligned row with a full label; other
                // platforms stack full-width buttons with shorter text.
                if (isDesktop()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OutlinedButton(onClick = onBack) {
                            Text(text = localizedUiText("Назад", "Артқа", "Back", "Geri"))
                        }
                        Button(
                            onClick = verifyAndOpen,
                            enabled = canSubmit,
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
                        ) {
                            Text(
                                text = if (isVerifying) {
                                    localizedUiText("Проверка...", "Тексеру...", "Checking...", "Kontrol ediliyor...")
                                } else {
                                    localizedUiText("Открыть Optio Console", "Optio Console ашу", "Open Optio Console", "Optio Console’u aç")
                                },
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                } else {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Button(
                            onClick = verifyAndOpen,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = canSubmit,
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
                        ) {
                            // Compact label for narrow screens: "..." while verifying, otherwise
                            // just the console name.
                            Text(text = if (isVerifying) "..." else "Optio Console")
                        }
                        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                            Text(text = localizedUiText("Назад", "Артқа", "Back", "Geri"))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps a failure message to user text by case-insensitive substring checks, tried in order, so the
 * first match wins. For example, "HTTP 403: Admin access is required" gives the rejected-token
 * text, and null gives the generic text. Any other message is passed as the "message" argument,
 * which the {message} placeholder refers to.
 */
fun developerConsoleLoginError(message: String?): String {
    val source = message.orEmpty()
    return when {
        source.contains("Admin access is required", ignoreCase = true) -> localizedUiText(
            ru = "Код разработчика не принят. Нужен текущий OPTIO_ADMIN_TOKEN, а не пароль пользователя.",
            kk = "Әзірлеуші коды қабылданбады. Пайдаланушы құпиясөзі емес, ағымдағы OPTIO_ADMIN_TOKEN қажет.",
            en = "Developer code was rejected. Use the current OPTIO_ADMIN_TOKEN, not a user password.",
            tr = "Geliştirici kodu reddedildi. Kullanıcı parolası yerine güncel OPTIO_ADMIN_TOKEN kullanın.",
        )
        // message.orEmpty() here is the same string as source, so this matches just like the first
        // check.
        message.orEmpty().contains("Admin API is not configured", ignoreCase = true) -> localizedUiText(
            ru = "На backend не настроен доступ Optio Console.",
            kk = "Backend жүйесінде Optio Console қолжетімділігі бапталмаған.",
            en = "Optio Console access is not configured on the backend.",
            tr = "Backend üzerinde Optio Console erişimi yapılandırılmamış.",
        )
        // Reached only when neither known phrase matched; a null, empty or whitespace-only message
        // gets the generic text instead of an empty interpolation.
        message.isNullOrBlank() -> localizedUiText(
            ru = "Не удалось проверить доступ к Optio Console.",
            kk = "Optio Console қолжетімділігін тексеру мүмкін болмады.",
            en = "Could not verify Optio Console access.",
            tr = "Optio Console erişimi doğrulanamadı.",
        )
        else -> localizedUiText(
            ru = "Не удалось открыть Optio Console: {message}",
            kk = "Optio Console ашылмады: {message}",
            en = "Could not open Optio Console: {message}",
            tr = "Optio Console açılamadı: {message}",
            "message" to message,
        )
    }
}
