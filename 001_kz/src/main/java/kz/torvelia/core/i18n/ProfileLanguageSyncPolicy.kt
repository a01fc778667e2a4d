/*
 * Pure helpers for syncing a chosen language to a profile. They build a scope from user and
 * organization ids, key pending storage by that scope, map aliases to canonical codes, and back
 * off retries. A stored pending code counts only when its scope equals the requested one, and then
 * it overrides the profile's code.
 */
package kz.torvelia.core.i18n

const val PROFILE_LANGUAGE_SYNC_INITIAL_RETRY_MS = 3_000L

const val PROFILE_LANGUAGE_SYNC_MAX_RETRY_MS = 60_000L

private const val PROFILE_LANGUAGE_PENDING_STORAGE_PREFIX = "pending_profile_language.v2"

/**
 * Both ids are trimmed and must be non-blank; for example, (" u1 ", "org") yields "v1|3:org|2:u1",
 * with the organization first.
 */
fun profileLanguageSyncScope(userId: String?, organizationId: String?): String? {
    val normalizedUserId = userId?.trim().orEmpty()
    val normalizedOrganizationId = organizationId?.trim().orEmpty()
    if (normalizedUserId.isBlank() || normalizedOrganizationId.isBlank()) return null

    // Length-prefixed parts keep the scope unambiguous even if ids contain separators.
    return listOf(
        "v1",
        "${normalizedOrganizationId.length}:$normalizedOrganizationId",
        "${normalizedUserId.length}:$normalizedUserId",
    ).joinToString(separator = "|")
}

/**
 * A null or blank scope gives null, while "v1|3:org|2:u1" gives the prefix followed by
 * ":13:v1|3:org|2:u1".
 */
fun pendingProfileLanguageStorageKey(scopeKey: String?): String? {
    val scope = scopeKey?.takeIf(String::isNotBlank) ?: return null
    return "$PROFILE_LANGUAGE_PENDING_STORAGE_PREFIX:${scope.length}:$scope"
}

fun profileLanguageSyncScopeForSession(
    userId: String?,
    sessionOrganizationId: String?,
    profileOrganizationId: String?,
): String? {
    val organizationId = sessionOrganizationId?.trim().orEmpty()
    val profileId = profileOrganizationId?.trim().orEmpty()
    // If the session organization differs from the profile's, there is no scope, so the pending
    // helpers return null or false.
    if (organizationId.isBlank() || profileId.isBlank() || organizationId != profileId) return null
    return profileLanguageSyncScope(userId, organizationId)
}

/**
 * Lookup is trimmed and case-insensitive, and unlisted or null input gives null.
 */
fun canonicalProfileLanguageCode(code: String?): String? =
    when (code?.trim()?.uppercase()) {
        "KK", "KZ", "KAZ", "\u049A\u0410\u0417" -> "KK"
        "RU", "RUS" -> "RU"
        "EN", "ENG" -> "EN"
        "TR", "TUR" -> "TR"
        else -> null
    }

fun pendingProfileLanguageForScope(
    expectedScopeKey: String?,
    storedScopeKey: String?,
    storedCode: String?,
): String? {
    val requested = expectedScopeKey?.takeIf(String::isNotBlank) ?: return null
    // Scopes must match exactly, so a code stored under another user or organization is ignored.
    return if (storedScopeKey == requested) canonicalProfileLanguageCode(storedCode) else null
}

fun resolveProfileLanguageForScope(
    profileCode: String?,
    requestedScope: String?,
    storedScope: String?,
    storedCode: String?,
): String? = pendingProfileLanguageForScope(requestedScope, storedScope, storedCode)
    ?: canonicalProfileLanguageCode(profileCode)

fun shouldClearPendingProfileLanguage(
    expectedScopeKey: String?,
    expectedCode: String?,
    storedScopeKey: String?,
    storedCode: String?,
): Boolean {
    // An unrecognized expected code never clears; otherwise the in-scope pending code must
    // canonicalize to the same value.
    val expected = canonicalProfileLanguageCode(expectedCode) ?: return false
    return pendingProfileLanguageForScope(expectedScopeKey, storedScopeKey, storedCode) == expected
}

/**
 * The value is clamped to 3–60 s, then doubled and capped: 0 → 6000, 40000 → 60000, 60000 → 60000.
 */
fun nextProfileLanguageRetryDelay(currentDelayMs: Long): Long {
    val bounded = currentDelayMs.coerceIn(
        PROFILE_LANGUAGE_SYNC_INITIAL_RETRY_MS,
        PROFILE_LANGUAGE_SYNC_MAX_RETRY_MS,
    )
    return (bounded * 2).coerceAtMost(PROFILE_LANGUAGE_SYNC_MAX_RETRY_MS)
}

fun profileLanguageSyncQueueDecision(
    queuedCode: String?,
    queuedPersisted: Boolean,
    pendingCode: String?,
): ProfileLanguageSyncQueueDecision? {
    val queued = canonicalProfileLanguageCode(queuedCode) ?: return null
    // An unpersisted queued code is sent non-durably, keeping the pending code seen now as its
    // baseline.
    if (!queuedPersisted) {
        return ProfileLanguageSyncQueueDecision(
            code = queued,
            durable = false,
            baselinePendingCode = canonicalProfileLanguageCode(pendingCode),
        )
    }

    val pending = canonicalProfileLanguageCode(pendingCode)
    // After persisting, an existing pending code wins and is durable; otherwise the queued code
    // goes out non-durably.
    return when {
        pending != null -> ProfileLanguageSyncQueueDecision(code = pending, durable = true)
        else -> ProfileLanguageSyncQueueDecision(code = queued, durable = false)
    }
}
