/*
 * Storage contract for counterparties that saves one at a time and reads them all back.
 */
package kz.torvelia.core

import kz.torvelia.core.main_utils.partners.model.data.Counterparty

interface PartnersRepository {
    fun saveCounterparty(partner: Counterparty)
    fun getAllCounterparties(): List<Counterparty>
}
