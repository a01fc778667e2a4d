/*
 * Kinds of backend failure the app tells apart: specific rule breaches such as credentials,
 * two-factor steps or checklist gaps, then broader classes, ending with UNKNOWN.
 */
package kz.torvelia.core.i18n

enum class BackendErrorKind {
    INVALID_CREDENTIALS,
    SESSION_EXPIRED,
    BRANCH_BALANCE_INSUFFICIENT,
    MOBILE_DEVICE_ALREADY_BOUND,
    TWO_FACTOR_APPROVAL_REQUIRED,
    TWO_FACTOR_CHALLENGE_EXPIRED,
    TOO_MANY_ATTEMPTS,
    EMPLOYEE_PHONE_EXISTS,
    EMPLOYEE_DATA_INVALID,
    REQUIRED_CHECKLIST_INCOMPLETE,
    REQUIRED_PHOTO_MISSING,
    ACCESS_DENIED,
    NOT_FOUND,
    VALIDATION,
    CONFLICT,
    SERVICE_UNAVAILABLE,
    UNKNOWN,
}
