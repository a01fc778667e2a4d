/*
 * Lists the mobile builder's steps, from Document through Rows, Columns, Filters and Values to
 * Preview.
 */
package kz.torvelia.core.main_utils.reports

internal enum class ReportMobileStep { Document, Rows, Columns, Filters, Values, Preview }
