/*
 * Receiver of local database telemetry handed to the sync coordinator; NoOpLocalDbTelemetry drops
 * everything.
 */
package kz.torvelia.localdb

interface LocalDbTelemetry

object NoOpLocalDbTelemetry : LocalDbTelemetry
