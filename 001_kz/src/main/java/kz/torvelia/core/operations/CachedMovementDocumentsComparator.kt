/*
 * Sorts movement documents by their createdAt timestamps.
 */
package kz.torvelia.core.operations

// Newest documents first: orders by createdAt descending.
private class CachedMovementDocumentsComparator<T> : Comparator<OperationMovementDocumentDto> {
    /**
     * Passing b before a reverses the natural order, and compareValues ranks null lowest, so any
     * null createdAt sorts last.
     */
    override fun compare(a: OperationMovementDocumentDto, b: OperationMovementDocumentDto) = compareValues(b.createdAt, a.createdAt)
}
