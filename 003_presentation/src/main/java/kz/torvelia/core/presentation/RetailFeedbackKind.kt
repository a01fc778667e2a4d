/*
 * Enumerates five feedback categories, from a completed sale or shift to errors.
 */
package kz.torvelia.core.presentation

enum class RetailFeedbackKind { SALE_COMPLETE, SHIFT_COMPLETE, ERROR, PROGRESS, INFO }
