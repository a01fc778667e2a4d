/*
 * Holds the last captured coordinates for the whole process and treats them as valid for fifteen
 * minutes after capture. save stores a Precise snapshot and resets the flag. A successful
 * recentOrNull sets the flag, so later snapshots report LastKnown quality until the next save or
 * clear. The state is held in plain vars with no synchronization.
 */
package kz.torvelia.core

object GeoCoordinateCache {
    private const val MAX_AGE_MILLIS = 15 * 60 * 1000L

    private var cached: GeoLocationSnapshot? = null
    private var lastLookupUsedCache = false

    fun save(coordinates: GeoCoordinates, capturedAt: Long = getPlatformTimeMillis()) {
        cached = GeoLocationSnapshot(coordinates, capturedAt, GeoLocationQuality.Precise)
        lastLookupUsedCache = false
    }

    fun recentOrNull(now: Long = getPlatformTimeMillis()): GeoCoordinates? {
        val snapshot = cached ?: return null
        val coordinates = snapshot.coordinates
        // The bound is inclusive: for a snapshot captured at 0, now 900000 still returns the
        // coordinates and 900001 returns null.
        if (now - snapshot.capturedAt <= MAX_AGE_MILLIS) {
            lastLookupUsedCache = true
            return coordinates
        }
        return null
    }

    fun recentSnapshotOrNull(now: Long = getPlatformTimeMillis()): GeoLocationSnapshot? {
        val snapshot = cached ?: return null
        val result = snapshot.copy(
            quality = if (lastLookupUsedCache) GeoLocationQuality.LastKnown else snapshot.quality,
        )
        // The quality is adjusted before the age check, but a stale snapshot still returns null.
        return result.takeIf { now - it.capturedAt <= MAX_AGE_MILLIS }
    }

    fun clear() {
        cached = null
        lastLookupUsedCache = false
    }
}
