/*
 * Orders movement documents newest createdAt first; null timestamps end up last.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationMovementDocumentDto

private class MovementCreatedAtDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Taking b as left reverses the order; with a null createdAt on a, the result is positive.
        val left = b as OperationMovementDocumentDto
        val right = a as OperationMovementDocumentDto
        return compareValues(left.createdAt, right.createdAt)
    }
}
