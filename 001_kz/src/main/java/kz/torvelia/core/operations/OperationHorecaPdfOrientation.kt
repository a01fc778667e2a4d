/*
 * Gives exactly two orientation choices, so any other layout would need a new constant.
 */
package kz.torvelia.core.operations

/** Ориентация страницы HoReCa PDF. */
enum class OperationHorecaPdfOrientation {
    PORTRAIT,
    LANDSCAPE,
}
