// Stand-in for the mission-file library's JSON-convertible value.
package dji.sdk.wpmz.value.base;

import org.json.JSONObject;

public interface DJIValue {
    JSONObject toJson();
}
