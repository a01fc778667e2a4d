/*
 * Suspending extension listing the current organization's employees, returning the API's Result
 * unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioOperationsApi

suspend fun OptioOperationsApi.employeesAsync(): Result<List<OperationUserDto>> =
    listCurrentOrganizationEmployees()
