@file:JvmName("CompanyProfileKt")

package kz.torvelia.core.utils.model.data

import kotlinx.datetime.TimeZone

// Ваш список компаний (локально)
val localCompanies = listOf(
    CompanyProfile("123456789012", "NorthPeak", 9..18, TimeZone.of("Asia/Almaty"), 200),
    CompanyProfile("990912345678", "TechGroup", 10..19, TimeZone.of("Asia/Almaty"), 0)
)
