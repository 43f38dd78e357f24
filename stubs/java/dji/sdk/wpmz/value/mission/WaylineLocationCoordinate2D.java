// Stand-in for the mission-file library's WGS84 position in degrees.
package dji.sdk.wpmz.value.mission;

public class WaylineLocationCoordinate2D {
    private final Double latitude;
    private final Double longitude;

    public WaylineLocationCoordinate2D(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
