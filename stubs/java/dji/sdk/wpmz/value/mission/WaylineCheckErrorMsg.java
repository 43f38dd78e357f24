// Stand-in for the mission-file library's check result: what is wrong with a KMZ, empty when valid.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.value.base.DJIValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WaylineCheckErrorMsg implements DJIValue {
    private final List<String> value;

    public WaylineCheckErrorMsg(List<String> value) {
        this.value = value;
    }

    public List<String> getValue() {
        return value;
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject().put("value", new JSONArray(value));
        } catch (JSONException error) {
            return null;
        }
    }
}
