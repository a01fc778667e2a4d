/*
 * Private set of filter choices for job status lists.
 */
package kz.torvelia.core.main_utils.admin

internal enum class JobCenterFilter { ALL, RUNNING, FAILED, BLOCKED, DEAD_LETTER }
