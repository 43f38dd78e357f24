/*
 * Drives VideoOperation through dispatch, acknowledgement and recording reports and checks the
 * resulting states. It also checks that an unknown report blocks the camera and that matches ties
 * a record to the first constructor value and to the exact operation id inside a file name.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

public class VideoOperationTest {
    /**
     * An operation already dispatched, which the tests observe in STARTING.
     */
    private static VideoOperation starting() {
        VideoOperation operation = new VideoOperation("S1", "session", 0L, false);
        operation.dispatched();
        return operation;
    }

    @Test public void stoppedReportBeforeRecordingIsIgnored() {
        VideoOperation operation = starting();
        // A stopped report before any recording report leaves it STARTING; a recording report
        // followed by acknowledgement then reaches RECORDING.
        operation.reported(false);
        assertEquals(VideoOperation.State.STARTING, operation.state());
        operation.reported(true);
        operation.acknowledged();
        assertEquals(VideoOperation.State.RECORDING, operation.state());
    }

    @Test public void unknownReportMakesItUnresolved() {
        VideoOperation operation = starting();
        operation.acknowledged();
        operation.reported(true);
        operation.reported(null);
        assertEquals(VideoOperation.State.UNRESOLVED, operation.state());
        assertTrue(operation.blocksCamera());
    }

    @Test public void resolveStoppedWithoutAcknowledgementFails() {
        VideoOperation operation = starting();
        operation.reported(true);
        // Without acknowledgement, resolving as stopped from UNRESOLVED ends in FAILED.
        operation.unresolved();
        operation.resolveStopped();
        assertEquals(VideoOperation.State.FAILED, operation.state());
    }

    @Test public void matchesWantsTheExactToken() {
        VideoOperation operation = starting();
        operation.acknowledged();
        operation.reported(true);
        operation.reported(false);
        Map<String, Object> record = operation.record(1L, "stopped");
        // The id must follow an underscore and be followed by a dot or an underscore, and the
        // extension matches in either case; id then 0, X before the id, or S2 as the first value
        // all fail.
        assertTrue(VideoOperation.matches(record, "S1", "DJI_0001_W_" + operation.id + ".MP4"));
        assertTrue(VideoOperation.matches(record, "S1", "DJI_0001_W_" + operation.id + "_1.mp4"));
        assertFalse(VideoOperation.matches(record, "S1", "DJI_0001_W_" + operation.id + "0.MP4"));
        assertFalse(VideoOperation.matches(record, "S1", "DJI_0001_W_X" + operation.id + ".MP4"));
        assertFalse(VideoOperation.matches(record, "S2", "DJI_0001_W_" + operation.id + ".MP4"));
    }
}
