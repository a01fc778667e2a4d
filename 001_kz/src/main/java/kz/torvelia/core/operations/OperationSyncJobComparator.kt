/*
 * Sorts sync jobs by their first non-null timestamp among finishedAt, startedAt and createdAt.
 */
package kz.torvelia.core.operations

// Orders sync jobs by their latest known timestamp, newest first.
class OperationSyncJobComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Reading b as the left side reverses the natural order, so later timestamps come first;
        // any element that is not an OperationSyncJobDto makes the cast throw.
        val left = b as OperationSyncJobDto
        val leftLatest = left.finishedAt ?: left.startedAt ?: left.createdAt
        val right = a as OperationSyncJobDto
        val rightLatest = right.finishedAt ?: right.startedAt ?: right.createdAt
        return leftLatest compareTo rightLatest
    }
}
