/*
 * Lists the kinds of field checklist item; kotlinx serialization writes each constant by its name.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class FieldChecklistItemType {
    BOOLEAN, SINGLE_CHOICE, MULTIPLE_CHOICE, NUMBER, TEXT, PHOTO,
    COMPETITOR_PRICE, PRODUCT_AVAILABILITY, DISPLAY_CONDITION
}
