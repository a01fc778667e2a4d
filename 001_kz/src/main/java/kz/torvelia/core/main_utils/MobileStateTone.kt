/*
 * Lists four tones, from Info to Error, for a mobile state.
 */
package kz.torvelia.core.main_utils

enum class MobileStateTone { Info, Success, Warning, Error }
