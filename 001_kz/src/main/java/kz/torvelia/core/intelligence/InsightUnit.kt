/*
 * Serializable unit constants, encoded by constant name, so renaming one changes its wire form.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
enum class InsightUnit {
    TENGE,
    COUNT,
    PERCENT,
    DAYS,
    UNITS,
    UNITS_PER_DAY,
}
