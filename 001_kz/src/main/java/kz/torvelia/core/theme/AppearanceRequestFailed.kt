package kz.torvelia.core.theme

/** A rejected appearance request and its status code. */
class AppearanceRequestFailed(val status: Int) : Exception()
