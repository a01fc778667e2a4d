/*
 * Query kinds with Russian display labels; insightPath sends the constant name, not the label.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
enum class IntelligenceQuery(val label: String) {
    DAILY("Сводка"),
    SALES("Продажи"),
    PLANS("Планы"),
    INVENTORY("Запасы"),
    DEBT("Дебиторка"),
    TEAM("Команда"),
    ANOMALIES("Отклонения"),
    DEMAND("Спрос"),
}
