/*
 * Enumerates the three outcome states a retail return result can report.
 */
package kz.torvelia.core.presentation

internal enum class RetailReturnResultKind { CONFIRMED, PENDING, UNKNOWN }
