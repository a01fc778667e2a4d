/*
 * Screen state for a partner list, with the loaded counterparties and a loading flag.
 */
package kz.torvelia.core.main_utils.partners.model.data

import kotlinx.serialization.Serializable

/**
 * Every field needs a serializer, including Counterparty; the defaults give an empty list that is
 * not loading.
 */
@Serializable
data class PartnersUIState(
    val partners: List<Counterparty> = emptyList<Counterparty>(),
    val isLoading: Boolean = false
)
