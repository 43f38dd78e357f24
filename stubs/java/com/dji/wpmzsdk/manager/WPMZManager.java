// Stand-in for the mission-file library, whose own code is native. generateKMZFile writes a KMZ: a
// zip of wpmz/template.kml and wpmz/waylines.wpml, each a KML document with the mission settings and
// one Placemark per waypoint (coordinates, height, speed, gimbal pitch and the action groups that
// start there); waylines.wpml also names wayline 0. checkValidation reads a KMZ back and lists
// what is wrong with it, an empty list when it is valid.
package com.dji.wpmzsdk.manager;

import android.content.Context;

import com.dji.wpmzsdk.common.data.Template;

import dji.sdk.wpmz.value.mission.ActionTakePhotoParam;
import dji.sdk.wpmz.value.mission.WaylineActionGroup;
import dji.sdk.wpmz.value.mission.WaylineActionInfo;
import dji.sdk.wpmz.value.mission.WaylineCheckErrorMsg;
import dji.sdk.wpmz.value.mission.WaylineMission;
import dji.sdk.wpmz.value.mission.WaylineMissionConfig;
import dji.sdk.wpmz.value.mission.WaylinePayloadInfo;
import dji.sdk.wpmz.value.mission.WaylineWaypoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class WPMZManager {
    private static final WPMZManager INSTANCE = new WPMZManager();
    private static final Pattern PLACEMARK = Pattern.compile("<Placemark>(.*?)</Placemark>", Pattern.DOTALL);

    public static WPMZManager getInstance() {
        return INSTANCE;
    }

    /** The native library needs the context; this one has nothing to load. */
    public void init(Context context) {
    }

    /** Leaves no file when writing fails, as the check then reports. */
    public void generateKMZFile(String path, WaylineMission mission, WaylineMissionConfig config, Template template) {
        File target = new File(path);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            for (String name : new String[] {"template.kml", "waylines.wpml"}) {
                zip.putNextEntry(new ZipEntry("wpmz/" + name));
                zip.write(kml(mission, config, template, name.endsWith(".wpml")).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException | RuntimeException error) {
            target.delete();
        }
    }

    private static String kml(WaylineMission mission, WaylineMissionConfig config, Template template, boolean wayline) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:wpml=\"http://www.dji.com/wpmz/1.0.2\">\n<Document>\n");
        tag(out, "createTime", mission.getCreateTime());
        tag(out, "updateTime", mission.getUpdateTime());
        out.append("<wpml:missionConfig>\n");
        tag(out, "flyToWaylineMode", config.getFlyToWaylineMode());
        tag(out, "finishAction", config.getFinishAction());
        tag(out, "exitOnRCLost", config.getExitOnRCLostBehavior());
        tag(out, "executeRCLostAction", config.getExitOnRCLostType());
        tag(out, "takeOffSecurityHeight", config.getSecurityTakeOffHeight());
        tag(out, "globalTransitionalSpeed", config.getGlobalTransitionalSpeed());
        tag(out, "droneEnumValue", config.getDroneInfo().getDroneType());
        for (WaylinePayloadInfo payload : config.getPayloadInfo()) {
            tag(out, "payloadEnumValue", payload.getPayloadType());
            tag(out, "payloadPositionIndex", payload.getPayloadPositionIndex());
        }
        out.append("</wpml:missionConfig>\n<Folder>\n");
        if (wayline) tag(out, "waylineId", 0);
        tag(out, "coordinateMode", template.getCoordinateParam().getCoordinateMode());
        tag(out, "heightMode", template.getCoordinateParam().getAltitudeMode());
        tag(out, "autoFlightSpeed", template.getAutoFlightSpeed());
        tag(out, "globalHeight", template.getWaypointInfo().getGlobalFlightHeight());
        for (WaylineWaypoint waypoint : template.getWaypointInfo().getWaypoints()) {
            out.append("<Placemark>\n<Point><coordinates>").append(waypoint.getLocation().getLongitude()).append(',')
                    .append(waypoint.getLocation().getLatitude()).append("</coordinates></Point>\n");
            tag(out, "index", waypoint.getWaypointIndex());
            tag(out, "executeHeight", waypoint.getHeight());
            tag(out, "waypointSpeed", waypoint.getSpeed());
            tag(out, "gimbalPitchAngle", waypoint.getGimbalPitchAngle());
            for (WaylineActionGroup group : template.getWaypointInfo().getActionGroups()) {
                if (!group.getStartIndex().equals(waypoint.getWaypointIndex())) continue;
                out.append("<wpml:actionGroup>\n");
                tag(out, "actionGroupId", group.getGroupId());
                tag(out, "actionGroupStartIndex", group.getStartIndex());
                tag(out, "actionGroupEndIndex", group.getEndIndex());
                tag(out, "actionTriggerType", group.getTrigger().getTriggerType());
                for (WaylineActionInfo action : group.getActions()) {
                    out.append("<wpml:action>\n");
                    tag(out, "actionActuatorFunc", action.getActionType());
                    ActionTakePhotoParam photo = action.getTakePhotoParam();
                    if (photo != null) {
                        tag(out, "payloadPositionIndex", photo.getPayloadPositionIndex());
                        tag(out, "payloadLensIndex", String.join(",", photo.getPayloadLensIndex().stream().map(Enum::name).toArray(String[]::new)));
                        tag(out, "fileSuffix", photo.getFileSuffix());
                    }
                    out.append("</wpml:action>\n");
                }
                out.append("</wpml:actionGroup>\n");
            }
            out.append("</Placemark>\n");
        }
        return out.append("</Folder>\n</Document>\n</kml>\n").toString();
    }

    private static void tag(StringBuilder out, String name, Object value) {
        out.append("<wpml:").append(name).append('>').append(value).append("</wpml:").append(name).append(">\n");
    }

    public WaylineCheckErrorMsg checkValidation(String path) {
        List<String> errors = new ArrayList<>();
        try (ZipFile kmz = new ZipFile(path)) {
            if (kmz.getEntry("wpmz/template.kml") == null) errors.add("wpmz/template.kml is missing");
            ZipEntry entry = kmz.getEntry("wpmz/waylines.wpml");
            if (entry == null) {
                errors.add("wpmz/waylines.wpml is missing");
                return new WaylineCheckErrorMsg(errors);
            }
            String wayline = new String(kmz.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
            if (value(wayline, "waylineId") == null) errors.add("No wayline id");
            Matcher placemark = PLACEMARK.matcher(wayline);
            int count = 0;
            while (placemark.find()) {
                String point = placemark.group(1);
                Matcher coordinates = Pattern.compile("<coordinates>([^,<]+),([^,<]+)</coordinates>").matcher(point);
                try {
                    double longitude = Double.parseDouble(coordinates.find() ? coordinates.group(1) : "NaN");
                    double latitude = Double.parseDouble(coordinates.group(2));
                    if (!(Math.abs(latitude) < 90 && Math.abs(longitude) <= 180)) throw new NumberFormatException();
                    if (!(Double.parseDouble(value(point, "executeHeight")) > 0)) errors.add("Waypoint " + count + " has no height");
                    if (!(Double.parseDouble(value(point, "waypointSpeed")) > 0)) errors.add("Waypoint " + count + " has no speed");
                } catch (RuntimeException malformed) {
                    errors.add("Waypoint " + count + " is malformed");
                }
                count++;
            }
            if (count < 2) errors.add("A wayline needs at least 2 waypoints");
        } catch (IOException error) {
            errors.add("Not a readable KMZ: " + error.getMessage());
        }
        return new WaylineCheckErrorMsg(errors);
    }

    private static String value(String xml, String name) {
        Matcher value = Pattern.compile("<wpml:" + name + ">([^<]*)</wpml:" + name + ">").matcher(xml);
        return value.find() ? value.group(1) : null;
    }
}
