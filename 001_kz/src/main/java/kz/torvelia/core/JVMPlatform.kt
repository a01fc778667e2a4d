package kz.torvelia.core

/**
 * Names the platform as "Java" followed by the running JVM's java.version property.
 */
class JVMPlatform: Platform {
    override val name: String = "Java ${System.getProperty("java.version")}"
}
