/*
 * Names the columns a partner table can show, and serves as the sort key in PartnerTableSort.
 */
package kz.torvelia.core.main_utils.partners

enum class PartnerTableColumn {
    Id,
    FullName,
    Phone,
    Email,
    Role,

    /**
     * Ordinals follow declaration order, so inserting an entry shifts the ordinals of every later
     * entry.
     */
    CompanyName,
    Type,
    Identifier,
    Branch,
    Assignee,
    Address,
    CreditLimit,
    PaymentTerm,
    Contract,
    ContractDate,
    ContractStatus,
    CreatedAt,

    BirthDate,
    LastLoginAt,
    Department,
    ProfileStatus,
    AccountStatus,
    PermissionCount,
    WarehouseCount,
    Debt,
    Risk,
    Status,
}
