/*
 * Checks the limits RoutePlan.parse enforces on route text, speed and height, reading each refusal
 * back through its IllegalArgumentException message. Speed 0.5, height 120 and longitude ±180 are
 * accepted as extremes, while latitude 90, longitude 180.5, speed 0.4 and a NaN speed are refused.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class RoutePlanTest {
    /**
     * Returns the refusal message so each case can pin the exact text shown for that rule.
     */
    private static String refusal(String text, double speed, double height) {
        return assertThrows(IllegalArgumentException.class, () -> RoutePlan.parse(text, speed, height)).getMessage();
    }

    @Test public void boundsOfSpeedHeightAndCoordinates() {
        assertEquals("Speed must be 0.5–10 m/s (AirLab app limit)", refusal("1,1\n2,2", 0.4, 50));
        assertEquals("Speed must be 0.5–10 m/s (AirLab app limit)", refusal("1,1\n2,2", Double.NaN, 50));
        assertEquals("Height must be 2–120 m relative to takeoff (AirLab app limit)", refusal("1,1\n2,2", 5, 121));
        assertEquals("Invalid WGS84 latitude/longitude", refusal("90,1\n2,2", 5, 50));
        assertEquals("Invalid WGS84 latitude/longitude", refusal("1,180.5\n2,2", 5, 50));
        assertEquals("Use latitude,longitude on each line", refusal("1,1,1\n2,2", 5, 50));
        assertEquals(180.0, RoutePlan.parse("1,180\n2,-180", 0.5, 120).points.get(0).longitude, 0);
    }

    @Test public void blankLinesAndCrlfAreSkippedAndOnlyRepeatedNeighboursRefused() {
        // The points are 1,1 then 2,2 then 1,1, set among empty lines, CRLF endings and padded
        // values, and three survive: 1,1 may come back once another point sits between.
        assertEquals(3, RoutePlan.parse("\r\n1,1\r\n\r\n 2 , 2 \r\n1,1\r\n", 5, 50).points.size());
        assertEquals("Consecutive waypoints must differ", refusal("1,1\n1,1", 5, 50));
    }

    @Test public void twoToNinetyNinePoints() {
        StringBuilder route = new StringBuilder();
        // Latitude alternates 0 and 1 while longitude counts 0 to 98, so no two neighbours repeat.
        // The builder ends with a newline, so appending 5,5 below makes a hundredth point.
        for (int i = 0; i < 99; i++) route.append(i % 2).append(',').append(i).append('\n');
        assertEquals(99, RoutePlan.parse(route.toString(), 5, 50).points.size());
        assertEquals("Use 2–99 waypoints", refusal(route + "5,5", 5, 50));
        assertEquals("Use 2–99 waypoints", refusal("1,1\n\n", 5, 50));
    }
}
