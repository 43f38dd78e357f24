/*
 * Turns a RoutePlan into a WPMZ mission file at the given path and then checks it. generate fills
 * a mission, a mission config and a template with the plan's height, speed and points, and adds
 * one photo action group per point. It then hands all three to the WPMZManager singleton, which is
 * initialised with the Android context before it writes the file. validate confirms that a
 * non-empty file exists and that the manager's check reports no errors, and turns each failure
 * into an IOException.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.content.Context;

import com.dji.wpmzsdk.common.data.Template;
import com.dji.wpmzsdk.manager.WPMZManager;

import dji.sdk.wpmz.value.mission.ActionTakePhotoParam;
import dji.sdk.wpmz.value.mission.CameraLensType;
import dji.sdk.wpmz.value.mission.WaylineActionGroup;
import dji.sdk.wpmz.value.mission.WaylineActionInfo;
import dji.sdk.wpmz.value.mission.WaylineActionNodeList;
import dji.sdk.wpmz.value.mission.WaylineActionTreeNode;
import dji.sdk.wpmz.value.mission.WaylineActionTrigger;
import dji.sdk.wpmz.value.mission.WaylineActionTriggerType;
import dji.sdk.wpmz.value.mission.WaylineActionType;
import dji.sdk.wpmz.value.mission.WaylineActionsRelationType;
import dji.sdk.wpmz.value.mission.WaylineAltitudeMode;
import dji.sdk.wpmz.value.mission.WaylineCheckErrorMsg;
import dji.sdk.wpmz.value.mission.WaylineCoordinateMode;
import dji.sdk.wpmz.value.mission.WaylineCoordinateParam;
import dji.sdk.wpmz.value.mission.WaylineDroneInfo;
import dji.sdk.wpmz.value.mission.WaylineDroneType;
import dji.sdk.wpmz.value.mission.WaylineExitOnRCLostAction;
import dji.sdk.wpmz.value.mission.WaylineExitOnRCLostBehavior;
import dji.sdk.wpmz.value.mission.WaylineFinishedAction;
import dji.sdk.wpmz.value.mission.WaylineFlyToWaylineMode;
import dji.sdk.wpmz.value.mission.WaylineLocationCoordinate2D;
import dji.sdk.wpmz.value.mission.WaylineLocationCoordinate3D;
import dji.sdk.wpmz.value.mission.WaylineMission;
import dji.sdk.wpmz.value.mission.WaylineMissionConfig;
import dji.sdk.wpmz.value.mission.WaylinePayloadInfo;
import dji.sdk.wpmz.value.mission.WaylinePayloadType;
import dji.sdk.wpmz.value.mission.WaylinePositioningType;
import dji.sdk.wpmz.value.mission.WaylineTemplateWaypointInfo;
import dji.sdk.wpmz.value.mission.WaylineWaypoint;
import dji.sdk.wpmz.value.mission.WaylineWaypointPitchMode;
import dji.sdk.wpmz.value.mission.WaylineWaypointTurnMode;
import dji.sdk.wpmz.value.mission.WaylineWaypointYawMode;
import dji.sdk.wpmz.value.mission.WaylineWaypointYawParam;

import edu.gallavan.cs.mssn.airlab.core.RoutePlan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class WpmzRouteBuilder {
  /**
   * Every waypoint shares plan.heightM and plan.speedMps, and only the coordinates differ per
   * point. An empty point list is not rejected here; the template then holds no waypoints and no
   * action groups.
   */
  static void generate(Context context, RoutePlan plan, File target) throws IOException {
    WaylineMission mission = new WaylineMission();
    // Both timestamps are milliseconds since the epoch widened to double, read by two separate
    // calls.
    mission.setCreateTime((double) System.currentTimeMillis());
    mission.setUpdateTime((double) System.currentTimeMillis());

    WaylineMissionConfig config = new WaylineMissionConfig();
    config.setFlyToWaylineMode(WaylineFlyToWaylineMode.SAFELY);
    config.setFinishAction(WaylineFinishedAction.GO_HOME);
    // The take-off safety height is capped at 20 and never exceeds the route height: a plan height
    // of 50 gives 20, and a plan height of 12 gives 12.
    config.setSecurityTakeOffHeight(Math.min(20.0, plan.heightM));
    config.setIsSecurityTakeOffHeightSet(true);
    config.setExitOnRCLostBehavior(
        WaylineExitOnRCLostBehavior.EXCUTE_RC_LOST_ACTION);
    config.setExitOnRCLostType(WaylineExitOnRCLostAction.GO_BACK);
    config.setGlobalTransitionalSpeed(plan.speedMps);
    WaylineDroneInfo droneInfo = new WaylineDroneInfo();
    droneInfo.setDroneType(WaylineDroneType.WM265);
    droneInfo.setDroneSubType(0);
    config.setDroneInfo(droneInfo);
    WaylinePayloadInfo payloadInfo = new WaylinePayloadInfo();
    payloadInfo.setPayloadType(WaylinePayloadType.WM265E);
    payloadInfo.setPayloadSubType(0);
    // Position index 0 matches the index given to each photo action below, so both refer to the
    // same payload slot.
    payloadInfo.setPayloadPositionIndex(0);
    payloadInfo.setIsPayloadPositionIndexSet(true);
    config.setPayloadInfo(Collections.singletonList(payloadInfo));

    Template template = new Template();
    WaylineCoordinateParam coordinate = new WaylineCoordinateParam();
    coordinate.setCoordinateMode(WaylineCoordinateMode.WGS84);
    // Heights are measured from the take-off point, so plan.heightM is a height above the start
    // and not an absolute altitude.
    coordinate.setAltitudeMode(WaylineAltitudeMode.RELATIVE_TO_START_POINT);
    coordinate.setPositioningType(WaylinePositioningType.GPS);
    coordinate.setIsWaylinePositioningTypeSet(true);
    template.setCoordinateParam(coordinate);
    template.setAutoFlightSpeed(plan.speedMps);
    template.setUseGlobalTransitionalSpeed(true);
    template.setPayloadParam(new ArrayList<>());

    WaylineTemplateWaypointInfo waypointInfo =
        new WaylineTemplateWaypointInfo();
    waypointInfo.setGlobalFlightHeight(plan.heightM);
    waypointInfo.setIsGlobalFlightHeightSet(true);
    waypointInfo.setGlobalTurnMode(
        WaylineWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE);
    waypointInfo.setIsTemplateGlobalTurnModeSet(true);
    waypointInfo.setUseStraightLine(true);
    // Pitch is taken from each waypoint, which is why every waypoint below sets its own gimbal
    // pitch.
    waypointInfo.setPitchMode(WaylineWaypointPitchMode.USE_POINT_SETTING);
    WaylineWaypointYawParam yaw = new WaylineWaypointYawParam();
    yaw.setYawMode(WaylineWaypointYawMode.FOLLOW_WAYLINE);
    yaw.setPoiLocation(new WaylineLocationCoordinate3D(0D, 0D, 0D));
    waypointInfo.setGlobalYawParam(yaw);
    waypointInfo.setIsTemplateGlobalYawParamSet(true);

    List<WaylineWaypoint> waypoints = new ArrayList<>();
    List<WaylineActionGroup> actionGroups = new ArrayList<>();
    for (int index = 0; index < plan.points.size(); index++) {
      RoutePlan.Point point = plan.points.get(index);
      WaylineWaypoint waypoint = new WaylineWaypoint();
      waypoint.setWaypointIndex(index);
      waypoint.setLocation(new WaylineLocationCoordinate2D(
          point.latitude, point.longitude));
      waypoint.setHeight(plan.heightM);
      // Both height fields get the same plan height, and useGlobalFlightHeight makes the
      // template's global height apply as well.
      waypoint.setEllipsoidHeight(plan.heightM);
      waypoint.setUseGlobalFlightHeight(true);
      waypoint.setSpeed(plan.speedMps);
      waypoint.setUseGlobalAutoFlightSpeed(true);
      waypoint.setUseGlobalTurnParam(true);
      waypoint.setUseGlobalYawParam(true);
      waypoint.setUseStraightLine(true);
      // Every point uses the same gimbal pitch of -90 degrees.
      waypoint.setGimbalPitchAngle(-90D);
      waypoints.add(waypoint);

      WaylineActionInfo photo = new WaylineActionInfo();
      photo.setActionType(WaylineActionType.TAKE_PHOTO);
      ActionTakePhotoParam photoParam =
          new ActionTakePhotoParam(0, false,
              Collections.singletonList(CameraLensType.WIDE), "airlab");
      photoParam.setPayloadPositionIndex(0);
      photo.setTakePhotoParam(photoParam);

      WaylineActionGroup group = new WaylineActionGroup();
      // The group id, start index and end index all equal the waypoint index, so each group covers
      // exactly one point. For example, the fourth point (index 3) gets group 3 with range 3 to 3,
      // and its REACH_POINT trigger fires the photo when the drone arrives there.
      group.setGroupId(index);
      group.setStartIndex(index);
      group.setEndIndex(index);
      WaylineActionTrigger trigger = new WaylineActionTrigger();
      trigger.setTriggerType(WaylineActionTriggerType.REACH_POINT);
      group.setTrigger(trigger);
      group.setActions(Collections.singletonList(photo));

      // The action tree has two levels: a SEQUENCE root that declares one child, and a LEAF whose
      // action index 0 points at the only entry in the group's action list. Adding actions to the
      // group means raising the child count and adding one leaf per action with matching indices.
      WaylineActionTreeNode rootNode = new WaylineActionTreeNode();
      rootNode.setNodeType(WaylineActionsRelationType.SEQUENCE);
      rootNode.setChildrenNum(1);
      WaylineActionTreeNode actionNode = new WaylineActionTreeNode();
      actionNode.setNodeType(WaylineActionsRelationType.LEAF);
      actionNode.setActionIndex(0);
      WaylineActionNodeList firstLevel = new WaylineActionNodeList();
      firstLevel.setNodes(Collections.singletonList(rootNode));
      WaylineActionNodeList leaf = new WaylineActionNodeList();
      leaf.setNodes(Collections.singletonList(actionNode));
      group.setNodeLists(Arrays.asList(firstLevel, leaf));
      actionGroups.add(group);
    }
    waypointInfo.setWaypoints(waypoints);
    waypointInfo.setActionGroups(actionGroups);
    template.setWaypointInfo(waypointInfo);

    WPMZManager manager = WPMZManager.getInstance();
    // init runs on the shared instance before generateKMZFile, and validate then reads the file
    // this call has just written.
    manager.init(context);
    manager.generateKMZFile(target.getPath(), mission, config, template);
    validate(target);
  }

  static void validate(File target) throws IOException {
    // The file check comes first, so a missing or zero-length output is reported directly and
    // never reaches checkValidation.
    if (!target.isFile() || target.length() == 0) {
      throw new IOException("WPMZ did not produce a mission file");
    }
    WaylineCheckErrorMsg result =
        WPMZManager.getInstance().checkValidation(target.getPath());
    // A null result or a null error list counts as a failure rather than a pass.
    if (result == null || result.getValue() == null) {
      throw new IOException("WPMZ validation returned no result");
    }
    // Any entry in the error list fails the file, and the message carries the whole result as
    // JSON.
    if (!result.getValue().isEmpty()) {
      throw new IOException("WPMZ validation failed: " + result.toJson());
    }
  }
}
