/*
 * Renders the body of an admin dialog that shows a user's mobile device link and lets the admin
 * revoke it after giving a reason and confirming twice. The class creates no state of its own: the
 * caller supplies MutableState holders for loading, error, support data, reason, running and
 * confirmation, so values survive recomposition and are shared with refreshMobileDeviceStatus and
 * revokeMobileDevice. Each pass picks one of three screens: a checking message while loading, an
 * error with Retry when no support data exists, or the device details. When a device is bound, the
 * admin types a reason, presses Unlink to open a confirmation panel, and then presses the confirm
 * button, which starts the revoke with the same holders and onCompleted.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.auth.api.AdminUserSupportStateDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.foundation.layout.RowScope
import kotlinx.coroutines.launch
import kz.torvelia.core.formatPlatformDateTime

/**
 * Holds the scope, API client, selected user row, state holders and callbacks that one dialog
 * needs, so invoke can be called on every recomposition without rebuilding any of them. State is
 * read through .value inside invoke, so any change to a holder redraws the dialog. onDismiss is
 * wired only to the Close button, and onCompleted is only passed on to revokeMobileDevice.
 */
internal class RevokeMobileDeviceDialogContent(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val api: OptioAuthApi,
    private val row: AdminUserRow,
    private val supportStateState: MutableState<AdminUserSupportStateDto?>,
    private val reasonState: MutableState<String>,
    private val runningState: MutableState<Boolean>,
    private val confirmationOpenState: MutableState<Boolean>,
    private val onCompleted: (String) -> Unit,
    private val onDismiss: () -> Unit,
) {
    /**
     * Declared as operator invoke so an instance can be called like a composable function. The
     * layout is rebuilt from the current holder values on every call; nothing is cached between
     * calls.
     */
    @Composable
    operator fun invoke(dialogCard: ColumnScope) {
        // widthIn(max = 560.dp) followed by fillMaxWidth fills narrow dialogs but stops at 560 dp
        // on wide screens, which keeps long lines readable.
        Column(
            modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Branch order matters: loading is tested first, so while a reload runs only the
            // checking message shows, even if older support data or an error is still stored. For
            // example, loading true with non-null support data still shows just the progress text.
            when {
                loadingState.value -> {
                    Text(
                        text = localizedUiText(
                            ru = "Проверяем текущую привязку…",
                            kk = "Ағымдағы байланыс тексерілуде…",
                            en = "Checking current device link…",
                            tr = "Mevcut cihaz bağlantısı kontrol ediliyor…",
                        ),
                        color = adminTextSecondary(),
                        fontSize = 12.sp,
                    )
                }

                // Reached only when not loading and no support data is present. The message
                // prefers the stored errorState text and falls back to the generic localized text
                // when errorState is null.
                supportStateState.value == null -> {
                    Text(
                        text = errorState.value ?: localizedUiText(
                            ru = "Не удалось получить состояние устройства",
                            kk = "Құрылғы күйін алу мүмкін болмады",
                            en = "Could not get device status",
                            tr = "Cihaz durumu alınamadı",
                        ),
                        color = adminDanger(),
                        fontSize = 12.sp,
                    )
                    // Retry hands the same loading, error and support holders to
                    // refreshMobileDeviceStatus, so any change it makes to them re-runs the when
                    // above and switches the screen.
                    OutlinedButton(
                        onClick = { refreshMobileDeviceStatus(scope, api, row, loadingState, errorState, supportStateState) },
                        content = {
                            Text(
                                localizedUiText(
                                    ru = "Повторить",
                                    kk = "Қайталау",
                                    en = "Retry",
                                    tr = "Tekrar dene",
                                )
                            )
                        },
                    )
                }

                else -> {
                    // The earlier branch has already handled the null case in this same pass, so
                    // the non-null assertion holds here.
                    val support = supportStateState.value!!
                    // ifBlank replaces an empty or whitespace-only label with a generic localized
                    // name. For example, "   " becomes "Mobile device" in English. The same value
                    // is used in the details card and in the confirmation summary, so both always
                    // agree.
                    val deviceLabel = support.mobileDeviceLabel.ifBlank { 
                        localizedUiText(
                            ru = "Мобильное устройство",
                            kk = "Мобильді құрылғы",
                            en = "Mobile device",
                            tr = "Mobil cihaz",
                        )
                    }
                    // Summary card on a stronger background. Every row inside it is a label and
                    // value pair drawn by DetailLine.
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .background(adminCardStrong(), RoundedCornerShape(9.dp))
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(7.dp),
                    ) {
                        // The status text is chosen only from mobileDeviceBound; no other field
                        // affects it.
                        DetailLine(
                            label = localizedUiText(
                                ru = "Статус",
                                kk = "Күй",
                                en = "Status",
                                tr = "Durum",
                            ),
                            value = if (support.mobileDeviceBound) {
                                localizedUiText(
                                    ru = "Устройство привязано",
                                    kk = "Құрылғы байланыстырылған",
                                    en = "Device linked",
                                    tr = "Cihaz bağlı",
                                )
                            } else {
                                localizedUiText(
                                    ru = "Активной привязки нет",
                                    kk = "Белсенді байланыс жоқ",
                                    en = "No active device link",
                                    tr = "Etkin cihaz bağlantısı yok",
                                )
                            },
                        )
                        // Device name and timestamps are shown only for a bound device, since an
                        // unbound state has no link to describe.
                        if (support.mobileDeviceBound) {
                            DetailLine(
                                label = localizedUiText(
                                    ru = "Устройство",
                                    kk = "Құрылғы",
                                    en = "Device",
                                    tr = "Cihaz",
                                ),
                                value = deviceLabel,
                            )
                            // A null timestamp drops its row entirely instead of showing an empty
                            // value; consoleDateTime formats it when present.
                            support.mobileDeviceBoundAt?.let {
                                DetailLine(
                                    label = localizedUiText(
                                        ru = "Привязано",
                                        kk = "Байланыстырылды",
                                        en = "Linked",
                                        tr = "Bağlandı",
                                    ),
                                    value = formatPlatformDateTime(it),
                                )
                            }
                            // Same rule as the link time: a missing last-seen time hides the row.
                            support.mobileDeviceLastSeenAt?.let {
                                DetailLine(
                                    label = localizedUiText(
                                        ru = "Последняя активность",
                                        kk = "Соңғы белсенділік",
                                        en = "Last activity",
                                        tr = "Son etkinlik",
                                    ),
                                    value = formatPlatformDateTime(it),
                                )
                            }
                        }
                        // The session count is shown whether or not a device is bound, as a plain
                        // number; zero sessions shows "0".
                        DetailLine(
                            label = localizedUiText(
                                ru = "Активные сессии",
                                kk = "Белсенді сессиялар",
                                en = "Active sessions",
                                tr = "Aktif oturumlar",
                            ),
                            value = support.activeSessionCount.toString(),
                        )
                    }

                    // Everything needed to revoke a link is built only when a device is bound; the
                    // else branch shows a no-action note instead.
                    if (support.mobileDeviceBound) {
                        // A faint red panel (10% alpha of the danger color) warns about the
                        // effects before the admin starts the action.
                        Column(
                            modifier = Modifier.fillMaxWidth()
                                .background(
                                    adminDanger().copy(alpha = 0.10f),
                                    RoundedCornerShape(9.dp),
                                )
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(
                                text = localizedUiText(
                                    ru = "После отвязки",
                                    kk = "Ажыратқаннан кейін",
                                    en = "After unlinking",
                                    tr = "Bağlantı kaldırıldıktan sonra",
                                ),
                                color = adminTextPrimary(),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(
                                text = localizedUiText(
                                    ru = "Текущая мобильная привязка и связанные мобильные сессии будут отозваны. Пользователь сможет привязать другой телефон при следующем успешном входе.",
                                    kk = "Ағымдағы мобильді байланыс пен оған қатысты сессиялар қайтарып алынады. Пайдаланушы келесі сәтті кіргенде басқа телефонды байланыстыра алады.",
                                    en = "The current mobile link and related mobile sessions will be revoked. The user can link another phone after the next successful sign-in.",
                                    tr = "Mevcut mobil bağlantı ve ilgili mobil oturumlar iptal edilecek. Kullanıcı bir sonraki başarılı girişte başka bir telefon bağlayabilir.",
                                ),
                                color = adminTextSecondary(),
                                fontSize = 12.sp,
                            )
                        }

                        // Every edit to the reason also clears errorState, so an earlier failure
                        // message disappears as soon as the admin changes the text. The field is
                        // disabled while runningState is true, so the reason cannot change during
                        // a request. It stays editable while the confirmation panel is open, and
                        // the summary below follows it.
                        OutlinedTextField(
                            value = reasonState.value,
                            onValueChange = {
                                reasonState.value = it
                                errorState.value = null
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !runningState.value,
                            label = {
                                Text(
                                    localizedUiText(
                                        ru = "Причина",
                                        kk = "Себеп",
                                        en = "Reason",
                                        tr = "Neden",
                                    )
                                )
                            },
                            placeholder = {
                                Text(
                                    localizedUiText(
                                        ru = "Укажите причину отвязки",
                                        kk = "Ажырату себебін көрсетіңіз",
                                        en = "Specify the reason for unlinking",
                                        tr = "Bağlantıyı kaldırma nedenini belirtin",
                                    )
                                )
                            },
                            minLines = 2,
                        )

                        // The confirmation panel appears only after the Unlink button sets
                        // confirmationOpenState. That button is hidden while the panel is open, so
                        // the only way to start the revoke is the confirm button inside this
                        // panel.
                        if (confirmationOpenState.value) {
                            Column(
                                modifier = Modifier.fillMaxWidth()
                                    .border(
                                        1.dp,
                                        adminDanger().copy(alpha = 0.70f),
                                        RoundedCornerShape(9.dp),
                                    )
                                    .padding(12.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    text = localizedUiText(
                                        ru = "Подтвердите отвязку",
                                        kk = "Ажыратуды растаңыз",
                                        en = "Confirm unlinking",
                                        tr = "Bağlantı kaldırmayı onayla",
                                    ),
                                    color = adminTextPrimary(),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                // Builds a summary of the user's name and phone, then the device
                                // label and the reason. The reason is trimmed only for display.
                                // For example, "  lost phone " is shown as "lost phone".
                                // reasonState itself is not changed here.
                                Text(
                                    text = "${row.user.fullName} • ${row.user.phone}\n${
                                        localizedUiText(
                                            ru = "Устройство: $deviceLabel\nПричина: ${
                                                reasonState.value.trim()
                                            }",
                                            kk = "Құрылғы: $deviceLabel\nСебеп: ${
                                                reasonState.value.trim()
                                            }",
                                            en = "Device: $deviceLabel\nReason: ${
                                                reasonState.value.trim()
                                            }",
                                            tr = "Cihaz: $deviceLabel\nNeden: ${
                                                reasonState.value.trim()
                                            }",
                                        )
                                    }",
                                    color = adminTextSecondary(),
                                    fontSize = 12.sp,
                                )
                                // Red-colored text stating the consequence the user will see,
                                // placed right before the final buttons.
                                Text(
                                    text = localizedUiText(
                                        ru = "Пользователю потребуется заново подтвердить вход на телефоне.",
                                        kk = "Пайдаланушы телефонда кіруді қайта растауы керек.",
                                        en = "The user will need to confirm sign-in on the phone again.",
                                        tr = "Kullanıcının telefonda girişi yeniden doğrulaması gerekecek.",
                                    ),
                                    color = adminDanger(),
                                    fontSize = 12.sp,
                                )
                                // Buttons are packed to the end with 10 dp gaps, matching the
                                // footer row below.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Companion.End),
                                    verticalAlignment = Alignment.Companion.Top,
                                ) {
                                    // Cancel only closes the panel. The typed reason stays in
                                    // reasonState, so reopening the panel shows the same summary.
                                    // It is disabled while a request runs.
                                    TextButton(
                                        onClick = { confirmationOpenState.value = false },
                                        enabled = !runningState.value,
                                        content = {
                                            Text(
                                                localizedUiText(
                                                    ru = "Отмена",
                                                    kk = "Бас тарту",
                                                    en = "Cancel",
                                                    tr = "İptal",
                                                )
                                            )
                                        },
                                    )
                                    // Confirm passes the scope, reason, running flag, API, row,
                                    // error holder, onCompleted and confirmation holder to
                                    // revokeMobileDevice. It is disabled while runningState is
                                    // true, so extra taps during a running request are ignored,
                                    // and while the reason, still editable here, is blank.
                                    // The label comes from RevokeConfirmButtonLabel, which
                                    // receives runningState.
                                    Button(
                                        onClick = {
                                            revokeMobileDevice(
                                                scope, reasonState, runningState, api, row, errorState,
                                                onCompleted, confirmationOpenState
                                            )
                                        },
                                        enabled = !runningState.value && !reasonState.value.isBlank(),
                                        colors = ButtonDefaults.buttonColors(containerColor = adminDanger()),
                                        content = { RevokeConfirmButtonLabel(runningState) },
                                    )
                                }
                            }
                        }
                    } else {
                        // With no bound device, no reason field or unlink button is offered, only
                        // this explanation.
                        Text(
                            text = localizedUiText(
                                ru = "Ничего делать не нужно: следующий телефон будет привязан автоматически после успешной проверки входа.",
                                kk = "Ештеңе істеудің қажеті жоқ: келесі телефон кіру сәтті тексерілгеннен кейін автоматты түрде байланысады.",
                                en = "No action is needed: the next phone will be linked automatically after a successful sign-in check.",
                                tr = "İşlem gerekmez: sonraki telefon başarılı giriş doğrulamasından sonra otomatik olarak bağlanır.",
                            ),
                            color = adminTextSecondary(),
                            fontSize = 12.sp,
                        )
                    }

                    // Shown below the content in both bound and unbound cases, whenever errorState
                    // holds text. In the bound case it is cleared again by the next reason edit.
                    errorState.value?.let {
                        Text(
                            text = it,
                            color = adminDanger(),
                            fontSize = 12.sp,
                        )
                    }

                    // Footer row: Close is always present, and the Unlink button is added only for
                    // a bound device while the confirmation panel is closed.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Companion.End),
                        verticalAlignment = Alignment.Companion.Top,
                    ) {
                        // Close calls onDismiss but is disabled while runningState is true, so the
                        // dialog cannot be dismissed through this button mid-request.
                        TextButton(
                            onClick = onDismiss,
                            enabled = !runningState.value,
                            content = {
                                Text(
                                    localizedUiText(
                                        ru = "Закрыть",
                                        kk = "Жабу",
                                        en = "Close",
                                        tr = "Kapat",
                                    )
                                )
                            },
                        )
                        // Unlink is offered only when the loaded support data reports a bound
                        // device.
                        if (support.mobileDeviceBound) {
                            // Needs a reason with at least one non-space character and no running
                            // request. For example, a reason of "   " keeps the button disabled.
                            val isEnabled = !reasonState.value.isBlank() && !runningState.value
                            // Hidden while confirmation is open, so the panel's confirm button
                            // becomes the only next step and the first click cannot be repeated.
                            if (!confirmationOpenState.value) {
                                Button(
                                    onClick = { confirmationOpenState.value = true },
                                    enabled = isEnabled,
                                    shape = RoundedCornerShape(8.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = adminDanger()),
                                    content = {
                                        Text(
                                            localizedUiText(
                                                ru = "Отвязать устройство",
                                                kk = "Құрылғыны ажырату",
                                                en = "Unlink device",
                                                tr = "Cihaz bağlantısını kaldır",
                                            )
                                        )
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Loads the user's phone link into supportState; a failure leaves its text in error. */
internal fun refreshMobileDeviceStatus(
    scope: CoroutineScope,
    api: OptioAuthApi,
    row: AdminUserRow,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    supportState: MutableState<AdminUserSupportStateDto?>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        api.getUserSupportState(row.id)
            .onSuccess { supportState.value = it }
            .onFailure { error.value = consoleOperationErrorMessage(it) }
        loading.value = false
    }
}

/** Unlinks the user's phone with the trimmed reason; the server's message goes to onCompleted. */
private fun revokeMobileDevice(
    scope: CoroutineScope,
    reason: MutableState<String>,
    running: MutableState<Boolean>,
    api: OptioAuthApi,
    row: AdminUserRow,
    error: MutableState<String?>,
    onCompleted: (String) -> Unit,
    confirmationOpen: MutableState<Boolean>,
) {
    if (running.value) return
    running.value = true
    scope.launch {
        error.value = null
        api.revokeUserMobileDevice(row.id, reason.value.trim())
            .onSuccess {
                confirmationOpen.value = false
                onCompleted(it)
            }
            .onFailure { error.value = consoleOperationErrorMessage(it) }
        running.value = false
    }
}

@Composable
private fun RowScope.RevokeConfirmButtonLabel(running: MutableState<Boolean>) {
    Text(
        if (running.value) localizedUiText("Отвязываем…", "Ажыратылуда…", "Unlinking…", "Kaldırılıyor…")
        else localizedUiText("Да, отвязать", "Иә, ажырату", "Yes, unlink", "Evet, kaldır"),
    )
}
