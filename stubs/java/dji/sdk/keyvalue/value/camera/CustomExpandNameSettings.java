// Stand-in for the drone SDK's custom expand name: text the camera appends to the next file's name.
package dji.sdk.keyvalue.value.camera;

public class CustomExpandNameSettings {
    private String customContent;

    public String getCustomContent() {
        return customContent;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }
}
