/*
 * Parses newline-separated "latitude,longitude" text into an immutable waypoint list with a speed
 * and height, rejecting the whole input on the first bad value. Speed and height are range-checked
 * first, then each nonblank line, then the waypoint count.
 */
package edu.gallavan.cs.mssn.airlab.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Conservative WGS84 mission input with a 2–99 waypoint limit. */
public final class RoutePlan {
    public final String coordinateReference = "WGS84 degrees";
    public final String altitudeReference = "relative to takeoff/start point, meters; not terrain clearance";
    public final List<Point> points; public final double speedMps, heightM;
    public static final class Point { public final double latitude, longitude; Point(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; } }
    private RoutePlan(List<Point> points, double speed, double height) { this.points = Collections.unmodifiableList(points); speedMps = speed; heightM = height; }
    public static RoutePlan parse(String text, double speed, double height) {
        // NaN and infinities fail isFinite before the range comparison.
        if (!Double.isFinite(speed) || speed < .5 || speed > 10) throw new IllegalArgumentException("Speed must be 0.5–10 m/s (AirLab app limit)");
        if (!Double.isFinite(height) || height < 2 || height > 120) throw new IllegalArgumentException("Height must be 2–120 m relative to takeoff (AirLab app limit)");
        List<Point> values = new ArrayList<>();
        // Both LF and CRLF line endings are accepted, and blank lines are skipped.
        for (String raw : text.trim().split("\\r?\\n")) {
            if (raw.trim().isEmpty()) continue;
            // A limit of -1 keeps trailing empty fields, so "1,2," gives three fields and is
            // rejected.
            String[] fields = raw.trim().split(",", -1);
            if (fields.length != 2) throw new IllegalArgumentException("Use latitude,longitude on each line");
            double lat, lon; try { lat = Double.parseDouble(fields[0].trim()); lon = Double.parseDouble(fields[1].trim()); }
            catch (NumberFormatException exception) { throw new IllegalArgumentException("Invalid waypoint number", exception); }
            // Latitude excludes exactly ±90, while longitude includes ±180.
            if (!Double.isFinite(lat) || !Double.isFinite(lon) || lat <= -90 || lat >= 90 || lon < -180 || lon > 180)
                throw new IllegalArgumentException("Invalid WGS84 latitude/longitude");
            // Only adjacent repeats are refused: A, B, A is accepted, but A, A is not.
            if (!values.isEmpty()) { Point old = values.get(values.size() - 1); if (old.latitude == lat && old.longitude == lon) throw new IllegalArgumentException("Consecutive waypoints must differ"); }
            values.add(new Point(lat, lon));
        }
        // Blank lines are not counted, so two points across any number of lines pass.
        if (values.size() < 2 || values.size() > 99) throw new IllegalArgumentException("Use 2–99 waypoints");
        return new RoutePlan(values, speed, height);
    }
}
