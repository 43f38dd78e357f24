/*
 * Tracks which route fingerprint is prepared and which was uploaded on which SDK connection epoch,
 * and refuses a start unless both match the route and the current epoch. The expected order is
 * prepare, then uploaded with the same fingerprint, then requireStart; disconnected keeps the
 * preparation but voids the upload, and invalidate clears everything.
 */
package edu.gallavan.cs.mssn.airlab.core;

/** Binds mission start confirmation to a prepared and connection-local upload epoch. */
public final class MissionGate {
    private String prepared, uploaded;
    private long uploadedEpoch = -1L;

    public synchronized void prepare(String routeFingerprint) {
        prepared = routeFingerprint;
        // A new preparation voids any earlier upload, so a changed fingerprint always needs a
        // fresh upload.
        uploaded = null;
    }

    public synchronized void invalidate() {
        prepared = null;
        uploaded = null;
        uploadedEpoch = -1L;
    }

    /** Drop only the current SDK connection epoch. The edited plan remains prepared across reconnects. */
    public synchronized void disconnected() {
        uploaded = null;
        uploadedEpoch = -1L;
    }

    public synchronized void uploaded(String routeFingerprint, long sdkConnectionEpoch) {
        // This also fails after invalidate or before any prepare, because prepared is then null.
        if (!routeFingerprint.equals(prepared)) throw new IllegalStateException("Route changed during upload; upload it again");
        uploaded = routeFingerprint;
        uploadedEpoch = sdkConnectionEpoch;
    }

    public synchronized void requireStart(String routeFingerprint, long currentSdkConnectionEpoch,
            boolean connected, boolean confirmed) {
        if (!connected || !confirmed
                || !routeFingerprint.equals(prepared) || !routeFingerprint.equals(uploaded)
                || currentSdkConnectionEpoch != uploadedEpoch) throw new IllegalStateException("Validate and upload this route on this connection, then confirm Start");
    }
}
