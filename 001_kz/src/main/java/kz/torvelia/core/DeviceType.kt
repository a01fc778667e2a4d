/*
 * Lists the two device kinds, desktop and mobile, as enum constants.
 */
package kz.torvelia.core

enum class DeviceType {
    Desktop,   // Для ПК
    Mobile      // Для телефона
}
