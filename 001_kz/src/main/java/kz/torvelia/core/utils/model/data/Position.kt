/*
 * Lists the fixed positions as enum constants with Cyrillic names, so each ordinal follows
 * declaration order.
 */
package kz.torvelia.core.utils.model.data

enum class Position { Оператор, Менеджер, Бухгалтер, Кассир }
