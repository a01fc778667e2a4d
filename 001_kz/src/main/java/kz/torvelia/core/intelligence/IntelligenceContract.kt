package kz.torvelia.core.intelligence

/**
 * Route of the intelligence endpoint for this query, keyed by the enum name.
 */
fun IntelligenceQuery.insightPath(): String = "/api/intelligence?query=${name}"
