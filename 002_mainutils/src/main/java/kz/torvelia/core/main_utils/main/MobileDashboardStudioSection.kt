package kz.torvelia.core.main_utils.main

/** Отдельные пространства настройки на мобильном экране дашборда. */
private enum class MobileDashboardStudioSection { Layout, Metrics }
