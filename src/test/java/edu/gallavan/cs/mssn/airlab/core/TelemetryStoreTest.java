/*
 * Checks TelemetryStore's sample ageing, its connection epochs and its handling of non-finite
 * values, reading samples back through the samples map of snapshot.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

public class TelemetryStoreTest {
    /**
     * Looks up one key in the snapshot taken at the given elapsed time; null when the key holds no
     * sample.
     */
    private static TelemetryStore.Sample sample(TelemetryStore store, String key, long elapsedMs) {
        return (TelemetryStore.Sample) ((Map<?, ?>) store.snapshot(0L, elapsedMs).get("samples")).get(key);
    }

    @Test public void samplesGoStaleAfterFiveSeconds() {
        TelemetryStore store = new TelemetryStore();
        store.connection(true);
        store.update("altitude", 12.0, 1_000L, 10_000L);
        // Recorded at 10_000, so at 15_000 the age is exactly 5_000 ms and still current; one ms
        // later it is stale with age 5_001, keeps its value, and fresh returns null.
        assertEquals("current", sample(store, "altitude", 15_000L).status);
        assertEquals(12.0, store.fresh("altitude", 15_000L));
        TelemetryStore.Sample stale = sample(store, "altitude", 15_001L);
        assertEquals("stale", stale.status);
        assertEquals(5_001L, stale.ageMs);
        assertEquals(12.0, stale.value);
        assertNull(store.fresh("altitude", 15_001L));
    }

    @Test public void everyConnectionCallStartsAnEpochWithoutSamples() {
        TelemetryStore store = new TelemetryStore();
        store.connection(true);
        store.update("altitude", 12.0, 1_000L, 10_000L);
        long epoch = store.epoch();
        store.connection(true);
        assertEquals(epoch + 1, store.epoch());
        // A second connection(true) empties the samples, and after connection(false) updates are
        // not stored.
        assertTrue(((Map<?, ?>) store.snapshot(0L, 10_000L).get("samples")).isEmpty());
        store.connection(false);
        store.update("altitude", 12.0, 1_000L, 10_000L);
        assertNull(sample(store, "altitude", 10_000L));
    }

    @Test public void nonFiniteValuesAreUnavailable() {
        TelemetryStore store = new TelemetryStore();
        store.connection(true);
        store.update("heading", Double.NaN, 1_000L, 10_000L);
        // The float infinity widens to a double infinity, so both keys meet the same non-finite
        // rule: value null, status unavailable.
        store.update("battery", Float.POSITIVE_INFINITY, 1_000L, 10_000L);
        for (String key : new String[] {"heading", "battery"}) {
            assertNull(sample(store, key, 10_000L).value);
            assertEquals("unavailable", sample(store, key, 10_000L).status);
        }
    }
}
