package kz.torvelia.core.theme

/**
 * Holds the app's brand colour data as read-only properties: two maps shared by every theme, one
 * for each mode, and a list of themes that each add their own smaller light and dark maps plus
 * asset paths. The shared maps use 26 keys and the per-theme maps use 12 different keys. Their key
 * sets never overlap, so together they name 38 tokens per mode, but nothing in this object merges
 * them. Because this is a Kotlin object, each property is built once, on first access, and every
 * caller gets the same instances. Every value is a hex string with a leading '#'. Only "scrim" has
 * eight digits; all others have six.
 */
object GeneratedBrandThemes {

    /**
     * Light-mode values that no theme overrides. They cover surfaces, lines, text levels,
     * navigation text, and paired "-bg"/"-ink" entries for the success, warning, danger, info and
     * neutral states. The key list matches sharedDark exactly, entry for entry and in the same
     * order, so any key found in one mode is also found in the other. Adding a key here without
     * adding it to sharedDark breaks that match. mapOf keeps insertion order, and when a key
     * repeats it keeps only the last value. A duplicate line added by mistake would therefore
     * silently replace the earlier value instead of failing.
     */
    val sharedLight: Map<String, String> = mapOf(
    "canvas" to "#f3f5f8",
    "surface" to "#ffffff",
    "surface-raised" to "#f7f8fa",
    "header" to "#eef1f5",
    "line" to "#d9dfe6",
    "line-strong" to "#8593a4",
    "ink" to "#152234",
    "muted" to "#47576a",
    "quiet" to "#536276",
    "disabled-bg" to "#e8ebf0",
    "disabled-ink" to "#596679",
    "nav-ink" to "#f2f5fb",
    "nav-muted" to "#b8c4d4",
    "nav-on" to "#ffffff",
    "scrim" to "#101725a8",
    "success-bg" to "#e5f3e8",
    "success-ink" to "#1e6037",
    "warning-bg" to "#fff1d6",
    "warning-ink" to "#774606",
    "danger-bg" to "#fbe7e5",
    "danger-ink" to "#942d31",
    "info-bg" to "#e6effa",
    "info-ink" to "#274f7f",
    "neutral-bg" to "#eceff2",
    "neutral-ink" to "#47566a",
    "accent-on" to "#ffffff",
    )

    /**
     * Dark-mode counterpart of sharedLight, with the same 26 keys in the same order. Most keys
     * hold different values from light mode. "nav-on" is "#ffffff" in both maps, while "accent-on"
     * differs: it is "#ffffff" in light mode and "#111923" here. That difference lines up with
     * each theme's accent also changing between its lightTokens and darkTokens. As with
     * sharedLight, a repeated key keeps only its last value, and a key added to only one of the
     * two shared maps leaves that token defined in a single mode.
     */
    val sharedDark: Map<String, String> = mapOf(
    "canvas" to "#10151c",
    "surface" to "#181f28",
    "surface-raised" to "#1c2530",
    "header" to "#202a35",
    "line" to "#323f50",
    "line-strong" to "#8293a8",
    "ink" to "#eff3fa",
    "muted" to "#bfccdc",
    "quiet" to "#aab9ca",
    "disabled-bg" to "#283444",
    "disabled-ink" to "#a4b3c5",
    "nav-ink" to "#f0f4fb",
    "nav-muted" to "#b5c1d2",
    "nav-on" to "#ffffff",
    "scrim" to "#080c12d9",
    "success-bg" to "#18392b",
    "success-ink" to "#9be0b4",
    "warning-bg" to "#392b1c",
    "warning-ink" to "#f4cd8a",
    "danger-bg" to "#3a252a",
    "danger-ink" to "#f5a8ad",
    "info-bg" to "#20374c",
    "info-ink" to "#afd9fb",
    "neutral-bg" to "#2b3440",
    "neutral-ink" to "#c9d5e3",
    "accent-on" to "#111923",
    )

    /**
     * Nine themes in a fixed order, starting with "classic". Their id strings are all distinct.
     * Each theme's lightTokens and darkTokens carry the same 12 keys. The values follow a regular
     * pattern. In lightTokens, "accent", "accent-ink" and "focus" share one value, and "selection"
     * equals "accent-soft". In darkTokens, "accent", "accent-ink", "focus" and "nav-accent" share
     * one value, and that value equals the theme's light "nav-accent". For example, classic uses
     * "#84d4ff" in all five places. Most themes set recommendedIconId to their own id and point sourceLogo at
     * app-icons/<id>.png. "classic" is the exception: its recommendedIconId is "primary" and its sourceLogo
     * path lies under server/assets.
     */
    val entries: List<BrandTheme> = listOf(
        BrandTheme(
            id = BrandThemeId("classic"),
            assets = PlatformAssets(
                sourceLogo = "server/assets/optio-logo-512.png",
                recommendedIconId = "primary",
            ),
            lightTokens = mapOf(
    "accent" to "#075985",
    "nav" to "#101c2c",
    "selection" to "#dfeef8",
    "accent-soft" to "#dfeef8",
    "accent-ink" to "#075985",
    "accent-strong" to "#06496d",
    "focus" to "#075985",
    "hover" to "#ebf4fb",
    "nav-selected" to "#113c5d",
    "nav-hover" to "#102d45",
    "nav-line" to "#3a4758",
    "nav-accent" to "#84d4ff",
            ),
            darkTokens = mapOf(
    "accent" to "#84d4ff",
    "nav" to "#0c1522",
    "selection" to "#183249",
    "accent-soft" to "#183249",
    "accent-ink" to "#84d4ff",
    "accent-strong" to "#9adcff",
    "focus" to "#84d4ff",
    "hover" to "#182b3d",
    "nav-selected" to "#0e3756",
    "nav-hover" to "#0d273d",
    "nav-line" to "#374251",
    "nav-accent" to "#84d4ff",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("primary"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/primary.png",
                recommendedIconId = "primary",
            ),
            lightTokens = mapOf(
    "accent" to "#1557a6",
    "nav" to "#1b2738",
    "selection" to "#e2edfc",
    "accent-soft" to "#e2edfc",
    "accent-ink" to "#1557a6",
    "accent-strong" to "#114788",
    "focus" to "#1557a6",
    "hover" to "#ecf3fd",
    "nav-selected" to "#1a4464",
    "nav-hover" to "#1a364f",
    "nav-line" to "#424f61",
    "nav-accent" to "#96c6ff",
            ),
            darkTokens = mapOf(
    "accent" to "#96c6ff",
    "nav" to "#141d2c",
    "selection" to "#223651",
    "accent-soft" to "#223651",
    "accent-ink" to "#96c6ff",
    "accent-strong" to "#a9d0ff",
    "focus" to "#96c6ff",
    "hover" to "#1e2e42",
    "nav-selected" to "#153c5b",
    "nav-hover" to "#142d45",
    "nav-line" to "#3d4858",
    "nav-accent" to "#96c6ff",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("deep_blue"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/deep_blue.png",
                recommendedIconId = "deep_blue",
            ),
            lightTokens = mapOf(
    "accent" to "#233f9c",
    "nav" to "#141c39",
    "selection" to "#e6ebff",
    "accent-soft" to "#e6ebff",
    "accent-ink" to "#233f9c",
    "accent-strong" to "#1d3480",
    "focus" to "#233f9c",
    "hover" to "#eff2ff",
    "nav-selected" to "#152a59",
    "nav-hover" to "#14234a",
    "nav-line" to "#3d4762",
    "nav-accent" to "#afbfff",
            ),
            darkTokens = mapOf(
    "accent" to "#afbfff",
    "nav" to "#10152d",
    "selection" to "#282f54",
    "accent-soft" to "#282f54",
    "accent-ink" to "#afbfff",
    "accent-strong" to "#bdcbff",
    "focus" to "#afbfff",
    "hover" to "#222944",
    "nav-selected" to "#122550",
    "nav-hover" to "#111d3f",
    "nav-line" to "#3a4259",
    "nav-accent" to "#afbfff",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("light"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/light.png",
                recommendedIconId = "light",
            ),
            lightTokens = mapOf(
    "accent" to "#3d5877",
    "nav" to "#273447",
    "selection" to "#e8eef4",
    "accent-soft" to "#e8eef4",
    "accent-ink" to "#3d5877",
    "accent-strong" to "#324862",
    "focus" to "#3d5877",
    "hover" to "#f0f4f8",
    "nav-selected" to "#3a495e",
    "nav-hover" to "#313f53",
    "nav-line" to "#4b596c",
    "nav-accent" to "#bdcfe6",
            ),
            darkTokens = mapOf(
    "accent" to "#bdcfe6",
    "nav" to "#1b2634",
    "selection" to "#2d3947",
    "accent-soft" to "#2d3947",
    "accent-ink" to "#bdcfe6",
    "accent-strong" to "#c9d8eb",
    "focus" to "#bdcfe6",
    "hover" to "#25303c",
    "nav-selected" to "#313e50",
    "nav-hover" to "#273343",
    "nav-line" to "#424e5e",
    "nav-accent" to "#bdcfe6",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("black"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/black.png",
                recommendedIconId = "black",
            ),
            lightTokens = mapOf(
    "accent" to "#343b48",
    "nav" to "#232428",
    "selection" to "#eaecf0",
    "accent-soft" to "#eaecf0",
    "accent-ink" to "#343b48",
    "accent-strong" to "#2b303b",
    "focus" to "#343b48",
    "hover" to "#f2f3f5",
    "nav-selected" to "#2f3136",
    "nav-hover" to "#292b2f",
    "nav-line" to "#484d56",
    "nav-accent" to "#e0e2e7",
            ),
            darkTokens = mapOf(
    "accent" to "#e0e2e7",
    "nav" to "#191b1f",
    "selection" to "#363941",
    "accent-soft" to "#363941",
    "accent-ink" to "#e0e2e7",
    "accent-strong" to "#e6e7eb",
    "focus" to "#e0e2e7",
    "hover" to "#2b3038",
    "nav-selected" to "#272a2f",
    "nav-hover" to "#202327",
    "nav-line" to "#41464f",
    "nav-accent" to "#e0e2e7",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("gold"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/gold.png",
                recommendedIconId = "gold",
            ),
            lightTokens = mapOf(
    "accent" to "#794c16",
    "nav" to "#30271f",
    "selection" to "#f4ebdd",
    "accent-soft" to "#f4ebdd",
    "accent-ink" to "#794c16",
    "accent-strong" to "#633e12",
    "focus" to "#794c16",
    "hover" to "#f8f2e9",
    "nav-selected" to "#5d4627",
    "nav-hover" to "#483723",
    "nav-line" to "#524f4f",
    "nav-accent" to "#f4cf91",
            ),
            darkTokens = mapOf(
    "accent" to "#f4cf91",
    "nav" to "#251e18",
    "selection" to "#3f3324",
    "accent-soft" to "#3f3324",
    "accent-ink" to "#f4cf91",
    "accent-strong" to "#f6d8a5",
    "focus" to "#f4cf91",
    "hover" to "#312c25",
    "nav-selected" to "#554021",
    "nav-hover" to "#3e301d",
    "nav-line" to "#49484a",
    "nav-accent" to "#f4cf91",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("green"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/green.png",
                recommendedIconId = "green",
            ),
            lightTokens = mapOf(
    "accent" to "#08624b",
    "nav" to "#152a25",
    "selection" to "#e2f1ea",
    "accent-soft" to "#e2f1ea",
    "accent-ink" to "#08624b",
    "accent-strong" to "#07503e",
    "focus" to "#08624b",
    "hover" to "#ecf6f2",
    "nav-selected" to "#154e3a",
    "nav-hover" to "#153d30",
    "nav-line" to "#3e5153",
    "nav-accent" to "#8fe1c0",
            ),
            darkTokens = mapOf(
    "accent" to "#8fe1c0",
    "nav" to "#10221e",
    "selection" to "#233e36",
    "accent-soft" to "#233e36",
    "accent-ink" to "#8fe1c0",
    "accent-strong" to "#a3e6cb",
    "focus" to "#8fe1c0",
    "hover" to "#1f3331",
    "nav-selected" to "#114835",
    "nav-hover" to "#11362a",
    "nav-line" to "#3a4b4e",
    "nav-accent" to "#8fe1c0",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("purple"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/purple.png",
                recommendedIconId = "purple",
            ),
            lightTokens = mapOf(
    "accent" to "#663897",
    "nav" to "#291d37",
    "selection" to "#f0e8f8",
    "accent-soft" to "#f0e8f8",
    "accent-ink" to "#663897",
    "accent-strong" to "#542e7c",
    "focus" to "#663897",
    "hover" to "#f5f0fb",
    "nav-selected" to "#492b61",
    "nav-hover" to "#3a244d",
    "nav-line" to "#4c4861",
    "nav-accent" to "#dab7f6",
            ),
            darkTokens = mapOf(
    "accent" to "#dab7f6",
    "nav" to "#21182e",
    "selection" to "#392b47",
    "accent-soft" to "#392b47",
    "accent-ink" to "#dab7f6",
    "accent-strong" to "#e1c4f8",
    "focus" to "#dab7f6",
    "hover" to "#2d273c",
    "nav-selected" to "#44285a",
    "nav-hover" to "#332045",
    "nav-line" to "#46445a",
    "nav-accent" to "#dab7f6",
            ),
        ),
        BrandTheme(
            id = BrandThemeId("gradient"),
            assets = PlatformAssets(
                sourceLogo = "common/core/src/desktopMain/resources/app-icons/gradient.png",
                recommendedIconId = "gradient",
            ),
            lightTokens = mapOf(
    "accent" to "#86245f",
    "nav" to "#321d35",
    "selection" to "#f8e7f1",
    "accent-soft" to "#f8e7f1",
    "accent-ink" to "#86245f",
    "accent-strong" to "#6e1e4e",
    "focus" to "#86245f",
    "hover" to "#fbf0f6",
    "nav-selected" to "#591e4b",
    "nav-hover" to "#461e40",
    "nav-line" to "#53485f",
    "nav-accent" to "#ffb0dd",
            ),
            darkTokens = mapOf(
    "accent" to "#ffb0dd",
    "nav" to "#27172a",
    "selection" to "#422b40",
    "accent-soft" to "#422b40",
    "accent-ink" to "#ffb0dd",
    "accent-strong" to "#ffbee3",
    "focus" to "#ffb0dd",
    "hover" to "#332737",
    "nav-selected" to "#511a43",
    "nav-hover" to "#3d1937",
    "nav-line" to "#4b4357",
    "nav-accent" to "#ffb0dd",
            ),
        ),
    )
}
