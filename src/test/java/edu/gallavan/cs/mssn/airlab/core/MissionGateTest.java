/*
 * Checks that MissionGate allows a start only for the route that was prepared and then uploaded,
 * with the same long value given at upload and both flags true. An upload needs a matching
 * prepared route, and a disconnect or a new prepare voids an earlier upload.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MissionGateTest {
    @Test public void startNeedsTheConfirmedUploadOfThisRouteOnThisConnection() {
        MissionGate gate = new MissionGate();
        gate.prepare("a");
        gate.uploaded("a", 7L);
        // The one combination that must pass.
        gate.requireStart("a", 7L, true, true);
        assertThrows(IllegalStateException.class, () -> gate.requireStart("a", 7L, true, false));
        assertThrows(IllegalStateException.class, () -> gate.requireStart("a", 7L, false, true));
        // The long value must match the one given at upload: 8 differs from 7.
        assertThrows(IllegalStateException.class, () -> gate.requireStart("a", 8L, true, true));
        assertThrows(IllegalStateException.class, () -> gate.requireStart("b", 7L, true, true));
        gate.disconnected();
        // After a disconnect, even the call that passed above is refused.
        assertThrows(IllegalStateException.class, () -> gate.requireStart("a", 7L, true, true));
    }

    @Test public void anUploadOfAnotherOrNoPreparedRouteIsRefused() {
        MissionGate gate = new MissionGate();
        assertThrows(IllegalStateException.class, () -> gate.uploaded("a", 1L));
        gate.prepare("a");
        assertThrows(IllegalStateException.class, () -> gate.uploaded("b", 1L));
        gate.uploaded("a", 1L);
        gate.prepare("b");
        // Preparing b leaves it without an upload, so it cannot start under the id from a's
        // upload.
        assertThrows(IllegalStateException.class, () -> gate.requireStart("b", 1L, true, true));
    }
}
