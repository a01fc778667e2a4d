/*
 * Serializable background job center: the jobs and their counts by state.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminJobCenterDto(
    val jobs: List<AdminJobDto> = emptyList(),
    val running: Int = 0,
    val succeeded: Int = 0,
    val failed: Int = 0,
    val deadLetter: Int = 0,
)
