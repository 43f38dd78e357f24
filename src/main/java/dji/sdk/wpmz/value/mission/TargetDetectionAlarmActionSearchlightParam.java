/*
 * Holds a searchlight setting, an integer brightness and an operate-type enum, and converts it to
 * and from JSON and a flat byte stream. JSON uses the keys "brightness" and "operaType", and the
 * enum travels as its integer value(). The byte form is brightness followed by the enum's integer.
 * serializedLength sizes the buffer, toBytes writes the two fields and fromBytes reads them back
 * in the same order. equals and hashCode are built from both fields.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import org.json.JSONObject;

public class TargetDetectionAlarmActionSearchlightParam implements DJIValue, JNIProguardKeepTag,ByteStream  {
    Integer brightness;
    WaylineActionSearchlightOperateType operaType;

    public TargetDetectionAlarmActionSearchlightParam() {
        this.brightness = 0;
        this.operaType = WaylineActionSearchlightOperateType.UNKNOWN;
    }
    /**
     * Starts from the same defaults as the no-argument constructor and overwrites a field only
     * when its argument is non-null, so passing null keeps 0 or UNKNOWN.
     */
    public TargetDetectionAlarmActionSearchlightParam(Integer brightness, WaylineActionSearchlightOperateType operaType) {
        this.brightness = 0;
        this.operaType = WaylineActionSearchlightOperateType.UNKNOWN;
        if (brightness != null) {
            this.brightness = brightness;
        }
        if (operaType != null) {
            this.operaType = operaType;
        }
    }
    /**
     * Returns null instead of throwing when the text is not a JSON object or either key is missing
     * or not an integer, because getInt throws and the catch drops the half-filled object.
     */
    public static TargetDetectionAlarmActionSearchlightParam fromJson(String json) {
        TargetDetectionAlarmActionSearchlightParam tmpValueResult_ = new TargetDetectionAlarmActionSearchlightParam();
        try {
            JSONObject jsonObj = new JSONObject(json);                                      tmpValueResult_.brightness = jsonObj.getInt("brightness");
            tmpValueResult_.operaType = WaylineActionSearchlightOperateType.find(jsonObj.getInt("operaType"));
        } catch (Exception e) {
            tmpValueResult_ = null;
        }
        return tmpValueResult_;
    }
    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // A null field is left out of the object rather than written as JSON null; any failure
            // is printed and the object built so far is still returned.
            if (brightness != null) {                                    json.put("brightness", brightness);
            }
            if (operaType != null) {
                json.put("operaType", operaType.value());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        // Must count the same fields in the same order that toBytes writes them, since toBytes()
        // allocates exactly this many bytes.
        int serializedLength = 0;
        serializedLength += ByteStreamHelper.integerGetLength(brightness);
        serializedLength += ByteStreamHelper.integerGetLength(operaType.value());
        return serializedLength;
    }
    @Override
    public int toBytes(byte[] resultBytes, int serializedIndex) {
                // Each helper call returns the index just past what it wrote, which becomes the
                // start of the next field; the final index is returned so an enclosing writer can
                // continue after this value.
                int integerToBytes = ByteStreamHelper.integerToBytes(resultBytes, brightness, serializedIndex);
        int integerToBytes2 = ByteStreamHelper.integerToBytes(resultBytes, operaType.value(), integerToBytes);
        return integerToBytes2;
    }
    @Override
    public byte[] toBytes() {
        byte[] resultBytes = new byte[serializedLength()];
        toBytes(resultBytes,0);
        return resultBytes;
    }
    @Override
    public int fromBytes(byte[] data, int deserilizationIndex) {
                                // Reads brightness and then the operate-type integer, mirroring
                                // toBytes, and returns the index after the second field so the
                                // caller can read whatever follows.
                                ByteResult<Integer> tmpBrightness = ByteStreamHelper.integerFromBytes(data, deserilizationIndex);
        this.brightness = tmpBrightness.result;
        
        ByteResult<Integer> tmpOperaType = ByteStreamHelper.integerFromBytes(data, tmpBrightness.endIndex);
        this.operaType = WaylineActionSearchlightOperateType.find(tmpOperaType.result);
        return tmpOperaType.endIndex;
    }
    //Basic type attributes of JSON objects::brightness
    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public WaylineActionSearchlightOperateType getOperaType() {
        return operaType;
    }

    public void setOperaType(WaylineActionSearchlightOperateType operaType) {
        this.operaType = operaType;
    }

    @Override
    public String toString() {
            JSONObject json = toJson();
        return json!= null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TargetDetectionAlarmActionSearchlightParam)) return false;
        TargetDetectionAlarmActionSearchlightParam that = (TargetDetectionAlarmActionSearchlightParam) o;
        // Objects.equals treats two null fields as equal, matching Objects.hash in hashCode.
        return true 
                && java.util.Objects.equals(this.brightness, that.brightness)                && java.util.Objects.equals(this.operaType, that.operaType)                ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(                                   this.brightness,                   this.operaType                  );
    }
}
