/*
 * Holds the latest callback value for each key with both wall-clock and monotonic elapsed times,
 * and works out ages against an elapsed time the caller supplies. connection() starts a new epoch
 * and clears all samples, so data never carries across a connect or disconnect. update() ignores
 * input while disconnected. snapshot() rebuilds every sample with its computed age and status,
 * while fresh() returns a raw value only inside the staleness window.
 */
package edu.gallavan.cs.mssn.airlab.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** Thread-safe store of the latest telemetry sample per key. Stale samples are
 *  retained in snapshots with visible ages but excluded from fresh(). */
public final class TelemetryStore {
  /**
   * Age is measured on monotonic elapsed times, so wall-clock changes do not affect staleness.
   */
  public static final long STALE_AFTER_MS = 5000L;

  public static final class Sample {
    public final Object value; public final long callbackUtcMs;
    public final long ageMs; public final String status;
    Sample(Object value, long callbackUtcMs, long ageMs, String status) {
      this.value = value; this.callbackUtcMs = callbackUtcMs; this.ageMs = ageMs; this.status = status;
    }
  }

  private final Map<String, Sample> values = new LinkedHashMap<>();
  /**
   * Keyed the same as values; update writes both maps together and connection clears both
   * together.
   */
  private final Map<String, Long> monotonicTimes = new LinkedHashMap<>();
  private boolean connected; private long epoch;

  public synchronized void connection(boolean connected) {
    // The epoch increments on every call, even when the state does not change, so callers
    // comparing epochs can see each reset.
    this.connected = connected; epoch++; values.clear(); monotonicTimes.clear();
  }
  public synchronized long epoch() { return epoch; }
  public synchronized boolean connected() { return connected; }

  public synchronized void update(String key, Object value, long callbackUtcMs,
                                  long callbackElapsedMs) {
    if (!connected) return;
    // NaN and infinite values are stored as null and reported as unavailable.
    if (value instanceof Double && !Double.isFinite((Double) value)
        || value instanceof Float && !Float.isFinite((Float) value)) value = null;
    // The stored age and status are recomputed by snapshot from the elapsed time.
    values.put(key, new Sample(value, callbackUtcMs, 0L, value == null ? "unavailable" : "current"));
    monotonicTimes.put(key, callbackElapsedMs);
  }

  public synchronized Map<String, Object> snapshot(long controllerUtcMs,
                                                   long controllerElapsedMs) {
    Map<String, Object> snapshot = new LinkedHashMap<>();
    snapshot.put("controllerUtcMs", controllerUtcMs);
    snapshot.put("controllerElapsedMs", controllerElapsedMs);
    snapshot.put("aircraftConnected", connected);
    snapshot.put("connectionEpoch", epoch);
    Map<String, Sample> current = new LinkedHashMap<>();
    for (Map.Entry<String, Sample> entry : values.entrySet()) {
      Sample value = entry.getValue();
      // The age is clamped at zero. A callback at 10000 ms read at 16000 ms has an age of 6000 ms,
      // which is stale.
      long age = Math.max(0L, controllerElapsedMs - monotonicTimes.get(entry.getKey()));
      String status = value.value == null ? "unavailable" : age > STALE_AFTER_MS ? "stale" : "current";
      current.put(entry.getKey(), new Sample(value.value, value.callbackUtcMs, age, status));
    }
    snapshot.put("samples", current); return snapshot;
  }

  /** Fresh value for control logic. Null cannot be distinguished from expired or absent data. */
  public synchronized Object fresh(String key, long controllerElapsedMs) {
    Sample value = values.get(key); Long callbackMs = monotonicTimes.get(key);
    if (!connected || value == null || callbackMs == null
        || controllerElapsedMs - callbackMs > STALE_AFTER_MS) return null;
    return value.value;
  }
}
