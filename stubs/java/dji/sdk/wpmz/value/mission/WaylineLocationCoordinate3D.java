// Stand-in for the mission-file library's WGS84 position with height.
package dji.sdk.wpmz.value.mission;

public class WaylineLocationCoordinate3D {
    private final Double latitude;
    private final Double longitude;
    private final Double altitude;

    public WaylineLocationCoordinate3D(Double latitude, Double longitude, Double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
