/*
 * Indexes the generated brand themes by id and builds semantic tokens by combining the shared
 * light or dark role set with the chosen brand's own roles.
 */
package kz.torvelia.core.theme

object BrandThemeRegistry {
    val entries: List<BrandTheme> = GeneratedBrandThemes.entries

    private val byId: Map<BrandThemeId, BrandTheme> = entries.associateBy { it.id }

    fun resolve(id: BrandThemeId): BrandTheme =
        byId[id] ?: byId.getValue(BrandThemeId.classic)

    fun tokens(id: BrandThemeId, dark: Boolean): SemanticTokens {
        val brand = resolve(id)
        val roles = if (dark) {
            GeneratedBrandThemes.sharedDark + brand.darkTokens
        } else {
            GeneratedBrandThemes.sharedLight + brand.lightTokens
        }
        return SemanticTokens(roles)
    }
}
