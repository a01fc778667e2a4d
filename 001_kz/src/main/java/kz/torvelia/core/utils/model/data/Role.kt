/*
 * Lists the fixed roles as enum constants with Cyrillic names, so each ordinal follows declaration
 * order.
 */
package kz.torvelia.core.utils.model.data

enum class Role { Сотрудник, Оператор, Руководитель, Админ }
