package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * A credential issued for an ERP connector.
 */
@Serializable
data class ErpIssuedCredential(val connector: ErpConnector, val credential: String)
