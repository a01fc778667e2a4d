/*
 * Defines the three kinds of marker a map can show.
 */
package kz.torvelia.core.maps

enum class MapPointKind { TradePoint, Employee, Cluster }
