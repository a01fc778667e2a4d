/*
 * Signs a desktop user in against the backend and out again, and draws the sign-in form.
 * signInDesktop refuses an empty phone or password before any request, signs in under the LOGIN
 * blocking operation, sets both session stores with the same token, refuses a role that may not
 * use the desktop app, loads the bootstrap under INITIAL_BOOTSTRAP, keeps to the active branch's
 * sign-in hours through canLoginNow and starts the realtime connection. signOutDesktop ends the
 * session on the backend when asked, stops realtime and clears the stores and caches. A failure
 * carries the text the form shows: the backend's error localized by BackendErrorLocalizer.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.auth.api.OptioAccessContext
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.OptioPublicLinks
import kz.torvelia.core.access.canUseDesktopApp
import kz.torvelia.core.access.toOptioUiRole
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizeBackendError
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.openUrl
import kz.torvelia.core.operations.AppOperationCoordinator
import kz.torvelia.core.operations.BlockingOperation
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.realtime.OptioRealtimeSessionRuntime
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.timezone.canLoginNow
import kz.torvelia.core.utils.model.data.UserProfile

/** The signed-in user as the access policy, the top bar and the screens read it. */
internal fun LoginResponseDto.toUserProfile(): UserProfile = UserProfile(
    bin = organization.inn,
    companyTag = organization.name,
    username = user.fullName,
    pin = null,
    role = user.role.toOptioUiRole(),
    module = module.name,
    subRole = user.role,
    branch = user.branchName,
    phone = user.phone,
    organizationId = organizationId,
    branchId = user.branchId,
    branchName = user.branchName,
    email = null,
    permissions = user.permissions,
    accessRole = user.kind,
    readOnlySupport = session.readOnly,
)

/**
 * Every refusal after the session stores are set goes through signOutDesktop before returning, so
 * a failed sign-in does not leave a token in either store or a running realtime connection.
 * Failures are returned as Result; only the success path hands back the profile that App needs to
 * open the workspace.
 */
internal suspend fun signInDesktop(
    phone: String,
    password: String,
    api: OptioAuthApi = OptioAuthApi(),
): Result<UserProfile> {
    // isBlank, so a phone made only of spaces is refused like an empty one. Neither store has been
    // touched yet, and no request has been sent.
    if (phone.isBlank()) {
        return Result.failure(IllegalArgumentException(localizedUiText("Введите номер телефона", "Телефон нөмірін енгізіңіз", "Enter the phone number", "Telefon numarasını girin")))
    }
    if (password.isBlank()) {
        return Result.failure(IllegalArgumentException(localizedUiText("Введите пароль", "Құпиясөзді енгізіңіз", "Enter the password", "Şifreyi girin")))
    }
    // getOrElse returns from signInDesktop itself, so a rejected login ends here with the stores
    // still as they were. The blocking operation drives the overlay and disables the submit button
    // on the sign-in form.
    val login = AppOperationCoordinator.runBlockingOperation(BlockingOperation.LOGIN, OptioStrings.t(OptioStringKey.AuthLoginTitle)) {
        api.login(phone, password)
    }.getOrElse { return Result.failure(it) }
    // The core store first: the bootstrap store key and every OptioOperationsApi() call read it.
    OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
    // App shows the workspace only once this context holds a module and a profile has been handed
    // back, so setting it early is harmless if a later check refuses.
    OptioSessionStore.set(
        OptioAccessContext(login.token, login.organizationId, login.balanceTenge, login.module, login.balanceVisible),
    )
    val profile = login.toUserProfile()
    // The role is checked only after the stores are set. The refusal therefore calls
    // signOutDesktop with notifyBackend left true, which ends the token the backend has just
    // issued.
    if (!profile.canUseDesktopApp()) {
        signOutDesktop(api)
        return Result.failure(IllegalStateException(OptioStrings.t(OptioStringKey.AppDesktopRoleBlockedMessage)))
    }
    // The user's workspace account and organization are activated before the bootstrap refresh
    // below, which runs with OptioOperationsApi.
    OperationsBootstrapCache.activateLocalWorkspaceAccount(login.userId)
    OperationsBootstrapCache.activateOrganization(login.organizationId)
    // A failed load still opens the workspace; the top bar shows the data state and its error.
    val data = AppOperationCoordinator.runBlockingOperation(BlockingOperation.INITIAL_BOOTSTRAP, OptioStrings.t(OptioStringKey.MobileSyncTitle)) {
        OperationsBootstrapCache.refresh(OptioOperationsApi())
    }.getOrNull()
    // The bootstrap's active branch is used unless it is null or blank, and then the user's own
    // branch is used. If the bootstrap failed, data is null and branch below is null, so the
    // sign-in hours are not checked at all.
    val activeBranchId = data?.activeBranchId?.ifBlank { null } ?: login.user.branchId
    val branch = data?.profile?.branches?.firstOrNull { it.id == activeBranchId }
    // A branch with a sign-in policy admits sign-in only inside its hours, as the branch's clock shows them.
    if (branch != null && branch.loginPolicyEnabled) {
        // Turns the minute window into a range of whole hours. For example, start 510 (08:30) and
        // end 1050 (17:30) give 510/60 = 8 and 1049/60 = 17, so the range is 8..17. Subtracting 1
        // keeps an end on the hour exclusive: end 1080 also gives 17, not 18. Without a start or
        // an end, the range is 0..1439/60, which is 0..23, the whole day.
        val hours = (branch.loginWindowStartMinute ?: 0) / 60..((branch.loginWindowEndMinute ?: (24 * 60)) - 1) / 60
        // The hours are judged in the branch's own time zone, not the desktop's.
        if (!canLoginNow(TimeZone.of(branch.timeZoneId), hours)) {
            signOutDesktop(api)
            // This gives the same localized text as a FORBIDDEN error from the backend. The
            // session is ended first, as it is for the role refusal.
            return Result.failure(IllegalStateException(localizeBackendError(code = "FORBIDDEN")))
        }
    }
    // Realtime starts only after every check has passed, so a refused sign-in never opens the
    // connection.
    OptioRealtimeSessionRuntime.startForCurrentSession("desktop")
    return Result.success(profile)
}

/** After a branch switch the session carries the switched-to branch's balance, as sign-in sets the sign-in branch's. */
internal suspend fun applySwitchedBranchBalance(branchId: String, api: OptioOperationsApi = OptioOperationsApi()) {
    // If the accounts call fails, or no account matches the branch, the function returns and the
    // session keeps its old balance.
    val account = api.listCurrentBranchBillingAccounts().getOrNull()?.firstOrNull { it.branchId == branchId } ?: return
    // copy changes only the balance and keeps the token, organization, module and visibility. With
    // no signed-in context, nothing is set.
    OptioSessionStore.context.value?.let { OptioSessionStore.set(it.copy(balanceTenge = account.balanceTenge)) }
}

/**
 * App passes notifyBackend = false when OptioSessionExpiryEvents reports an expired session. The
 * sign-in refusals keep the default, so the backend session is ended.
 */
internal suspend fun signOutDesktop(api: OptioAuthApi = OptioAuthApi(), notifyBackend: Boolean = true) {
    AppOperationCoordinator.runBlockingOperation(BlockingOperation.LOGOUT, OptioStrings.t(OptioStringKey.AppLogout)) {
        if (notifyBackend) api.logout()
        OptioRealtimeSessionRuntime.stop()
        // Read before clear(), which empties the core store. Without it, the local workspace
        // account below could not be found.
        val userId = OptioCoreSessionStore.userId.value
        // Also empties the geo coordinate and operations bootstrap caches.
        OptioCoreSessionStore.clear()
        OptioSessionStore.clear()
        userId?.let { OperationsBootstrapCache.clearLocalWorkspaceAccount(it) }
    }
}

@Composable
internal fun DesktopSignInScreen(
    notice: String?,
    onSignedIn: (UserProfile) -> Unit,
    onOpenConsole: () -> Unit,
    onOpenRegistration: () -> Unit,
) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    val operation by AppOperationCoordinator.state.collectAsState()
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keyed on notice, so a new expiry notice replaces whatever error is shown. Until the notice
    // changes, failed attempts overwrite the error.
    var error by remember(notice) { mutableStateOf(notice) }

    fun submit() {
        // The Enter key in the password field also calls submit. This guard stops it from starting
        // a second sign-in while one is running, just as the disabled button does.
        if (operation.isBlocking) return
        // The old message is cleared before the new attempt, so a stale error never sits beside
        // the overlay.
        error = null
        scope.launch {
            // On success the profile goes to App, which leaves the form. On failure the
            // exception's message becomes the shown error; a null message shows no text.
            signInDesktop(phone, password)
                .onSuccess(onSignedIn)
                .onFailure { error = it.message }
        }
    }

    Box(Modifier.fillMaxSize().background(colors.appBackground), contentAlignment = Alignment.Center) {
        Surface(
            modifier = Modifier.width(420.dp),
            shape = RoundedCornerShape(16.dp),
            color = colors.panel,
        ) {
            Column(
                modifier = Modifier.padding(28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(OptioStrings.t(OptioStringKey.AuthLoginTitle), color = colors.textPrimary, style = MaterialTheme.typography.headlineSmall)
                Text(OptioStrings.t(OptioStringKey.AuthLoginSubtitle), color = colors.textSecondary)
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    label = { Text(OptioStrings.t(OptioStringKey.AuthPhoneLabel)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
                    modifier = Modifier.fillMaxWidth().testTag("signInPhone"),
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(OptioStrings.t(OptioStringKey.AuthPasswordLabel)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    modifier = Modifier.fillMaxWidth().testTag("signInPassword"),
                )
                // Shows either the session-expiry notice or the last sign-in failure, in the
                // danger colour.
                error?.let { Text(it, color = colors.danger, modifier = Modifier.testTag("signInError")) }
                Button(
                    onClick = ::submit,
                    enabled = !operation.isBlocking,
                    modifier = Modifier.fillMaxWidth().testTag("signInSubmit"),
                ) {
                    Text(OptioStrings.t(OptioStringKey.OnboardingLogin))
                }
                Column {
                    TextButton(onClick = { openUrl(OptioPublicLinks.PRIVACY_POLICY) }) {
                        Text(OptioStrings.t(OptioStringKey.AuthPrivacyPolicy), color = colors.textMuted)
                    }
                    TextButton(onClick = { openUrl(OptioPublicLinks.ACCOUNT_DELETION) }) {
                        Text(OptioStrings.t(OptioStringKey.AuthAccountDeletion), color = colors.textMuted)
                    }
                    TextButton(onClick = onOpenRegistration) { Text(OptioStrings.t(OptioStringKey.OnboardingRegistration), color = colors.textMuted) }
                    TextButton(onClick = onOpenConsole) { Text("Optio Console", color = colors.textMuted) }
                }
            }
        }
        // The overlay is drawn last inside the Box, so it covers the form while the login,
        // bootstrap or logout operation runs. It shows that operation's message.
        if (operation.isBlocking) {
            BlockingLoadingOverlay(message = operation.message)
        }
    }
}
