/*
 * Bundles a company's director, address and name as one immutable value, with no defaults.
 */
package kz.torvelia.core.utils.model.data

data class CompanyInfo(val director: String, val address: String, val name: String)
