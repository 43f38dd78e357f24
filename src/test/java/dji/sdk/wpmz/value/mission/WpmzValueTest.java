/*
 * Checks that the target-detection alarm action and its searchlight and speaker parameters survive
 * JSON (toString, then fromJson) and byte encoding (toBytes, then fromBytes) unchanged. A second
 * test covers decoding rules: a missing field, enum codes outside the known values, and an absent
 * TTS parameter.
 */
package dji.sdk.wpmz.value.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class WpmzValueTest {
    /**
     * The alarm's settings are fixed, and only its TTS parameter varies, null included.
     */
    private static TargetDetectionAlarmActionParam alarm(MegaphoneTTSParam tts) {
        return new TargetDetectionAlarmActionParam(TargetDetectionAlarmActionType.SPEAKER, 30, 3, 70, 1,
                WaylineActionMegaphoneOperateType.PLAY, 0, "/audio/alarm.opus", "9e107d9d", "Alarm", "alarm.opus",
                WaylineActionMegaphoneBitrate.BITRATE_32K, 80, WaylineActionSearchlightOperateType.FLASH, true, tts);
    }

    @Test public void alarmActionWithItsSettingsSurvivesJsonAndBytes() {
        TargetDetectionAlarmActionParam alarm = alarm(new MegaphoneTTSParam(
                "Leave the area", MegaphoneTTSRole.FEMALE, MegaphoneTTSLanguage.ENGLISH, 80, 5));
        assertEquals(alarm, TargetDetectionAlarmActionParam.fromJson(alarm.toString()));
        TargetDetectionAlarmActionParam decoded = new TargetDetectionAlarmActionParam();
        // fromBytes returns the number of bytes it consumed, which must equal serializedLength.
        assertEquals(alarm.serializedLength(), decoded.fromBytes(alarm.toBytes(), 0));
        assertEquals(alarm, decoded);

        TargetDetectionAlarmActionSearchlightParam light =
                new TargetDetectionAlarmActionSearchlightParam(80, WaylineActionSearchlightOperateType.FLASH);
        assertEquals(light, TargetDetectionAlarmActionSearchlightParam.fromJson(light.toString()));
        TargetDetectionAlarmActionSearchlightParam lightBytes = new TargetDetectionAlarmActionSearchlightParam();
        // Here only the decoded value is checked, not the returned length.
        lightBytes.fromBytes(light.toBytes(), 0);
        assertEquals(light, lightBytes);

        TargetDetectionAlarmActionSpeakerParam speaker = new TargetDetectionAlarmActionSpeakerParam(
                70, 1, 32, 2, 0, "/audio/alarm.opus", "9e107d9d", "alarm.opus", WaylineActionMegaphoneBitrate.BITRATE_16K);
        assertEquals(speaker, TargetDetectionAlarmActionSpeakerParam.fromJson(speaker.toString()));
        TargetDetectionAlarmActionSpeakerParam speakerBytes = new TargetDetectionAlarmActionSpeakerParam();
        assertEquals(speaker.serializedLength(), speakerBytes.fromBytes(speaker.toBytes(), 0));
        assertEquals(speaker, speakerBytes);
    }

    @Test public void decodingRules() throws Exception {
        // A default TTS parameter is enough here, because the field under test is the removed
        // speakerFileMd5.
        JSONObject missing = alarm(new MegaphoneTTSParam()).toJson();
        missing.remove("speakerFileMd5");
        // A missing required field makes fromJson return null rather than a partly filled value.
        assertNull(TargetDetectionAlarmActionParam.fromJson(missing.toString()));

        JSONObject tts = new MegaphoneTTSParam("Stop", MegaphoneTTSRole.MALE, MegaphoneTTSLanguage.CHINESE, 1, 1).toJson();
        // Codes 7 and 9 are outside the two enums, so they must decode to UNKNOWN instead of
        // failing.
        tts.put("role", 7);
        tts.put("language", 9);
        MegaphoneTTSParam stray = MegaphoneTTSParam.fromJson(tts.toString());
        assertEquals(MegaphoneTTSRole.UNKNOWN, stray.getRole());
        assertEquals(MegaphoneTTSLanguage.UNKNOWN, stray.getLanguage());
        // A default TTS parameter writes role and language as 0xFFFF.
        assertEquals(0xFFFF, new MegaphoneTTSParam().toJson().getInt("role"));
        assertEquals(0xFFFF, new MegaphoneTTSParam().toJson().getInt("language"));
        TargetDetectionAlarmActionSearchlightParam light = new TargetDetectionAlarmActionSearchlightParam();
        // A speaker parameter's bytes, read as a searchlight parameter, give an operate type the
        // enum lacks, and the decoder must map it to UNKNOWN.
        light.fromBytes(new TargetDetectionAlarmActionSpeakerParam(9, 42, 0, 0, 0, "", "", "", null).toBytes(), 0);
        assertEquals(WaylineActionSearchlightOperateType.UNKNOWN, light.getOperaType());

        TargetDetectionAlarmActionParam withoutTts = alarm(null);
        TargetDetectionAlarmActionParam decoded = new TargetDetectionAlarmActionParam();
        // A null TTS parameter must encode and decode back to null, leaving the two values equal.
        decoded.fromBytes(withoutTts.toBytes(), 0);
        assertNull(decoded.getTtsParam());
        assertEquals(withoutTts, decoded);
    }
}
