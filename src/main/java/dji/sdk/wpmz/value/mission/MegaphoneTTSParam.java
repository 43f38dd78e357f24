/*
 * Holds one text-to-speech request for a speaker: text, role, language, volume and speed. The five
 * fields travel through three forms: a JSON object via fromJson and toJson, and a binary layout
 * via serializedLength, toBytes and fromBytes. The binary methods visit the fields in one fixed
 * order: text, role, language, volume, speed. Role and language are carried as their integer codes
 * and turned back into constants with find, so unmatched codes become UNKNOWN.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

/**
 * 喊话器 - TTS 设置
 */
public class MegaphoneTTSParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**
     * 文本（TTS)
     */
    String text = "";

    /**
     * 角色类型, 设置喊话角色类型
     */
    MegaphoneTTSRole role = MegaphoneTTSRole.UNKNOWN;

    /**
     * 语言类型
     */
    MegaphoneTTSLanguage language = MegaphoneTTSLanguage.UNKNOWN;

    /**
     * 音量大小
     */
    Integer volume = 0;

    /**
     * 语速大小
     */
    Integer speed = 0;

    public MegaphoneTTSParam() {
    }

    /**
     * Null arguments are skipped, so each such field keeps its default of empty text, UNKNOWN
     * constants or zero.
     */
    public MegaphoneTTSParam( String text, MegaphoneTTSRole role, MegaphoneTTSLanguage language, Integer volume, Integer speed) {
        if (text != null) this.text = text;
        if (role != null) this.role = role;
        if (language != null) this.language = language;
        if (volume != null) this.volume = volume;
        if (speed != null) this.speed = speed;
    }

    /**
     * Returns null instead of throwing when the string is not valid JSON or any of the five keys
     * is missing or of the wrong type; a role code such as 7 still parses and becomes UNKNOWN.
     */
    public static MegaphoneTTSParam fromJson(String jsonString) {
        MegaphoneTTSParam tmpValueResult_ = new MegaphoneTTSParam();
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            tmpValueResult_.text = jsonObj.getString("text");
            tmpValueResult_.role = MegaphoneTTSRole.find(jsonObj.getInt("role"));
            tmpValueResult_.language = MegaphoneTTSLanguage.find(jsonObj.getInt("language"));
            tmpValueResult_.volume = jsonObj.getInt("volume");
            tmpValueResult_.speed = jsonObj.getInt("speed");
        } catch (Exception e) {
            tmpValueResult_ = null;
        }
        return tmpValueResult_;
    }

    @Override
    public JSONObject toJson() {
        // Null fields are left out of the object, since the setters allow null.
        JSONObject json = null;
        try {
            json = new JSONObject();
            if (text != null) json.put("text", text);
            if (role != null) json.put("role", role.value());
            if (language != null) json.put("language", language.value());
            if (volume != null) json.put("volume", volume);
            if (speed != null) json.put("speed", speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        // Must sum the same fields in the same order that toBytes writes, because toBytes() sizes
        // its array from this value; role and language must be non-null here since their value()
        // is called directly.
        int serializedLength = 0;
        serializedLength += ByteStreamHelper.stringGetLength(text);
        serializedLength += ByteStreamHelper.integerGetLength(role.value());
        serializedLength += ByteStreamHelper.integerGetLength(language.value());
        serializedLength += ByteStreamHelper.integerGetLength(volume);
        serializedLength += ByteStreamHelper.integerGetLength(speed);
        return serializedLength;
    }

    @Override
    public int toBytes(byte[] resultBytes, int serializedIndex) {
        int startIndex;
        startIndex = ByteStreamHelper.stringToBytes(resultBytes, text, serializedIndex);
        startIndex = ByteStreamHelper.integerToBytes(resultBytes, role.value(), startIndex);
        startIndex = ByteStreamHelper.integerToBytes(resultBytes, language.value(), startIndex);
        startIndex = ByteStreamHelper.integerToBytes(resultBytes, volume, startIndex);
        startIndex = ByteStreamHelper.integerToBytes(resultBytes, speed, startIndex);
        return startIndex;
    }

    @Override
    public byte[] toBytes() {
        // Sized exactly by serializedLength, so the two must stay in step.
        byte[] resultBytes = new byte[this.serializedLength()];
        toBytes(resultBytes, 0);
        return resultBytes;
    }

    @Override
    public int fromBytes(byte[] data, int deserilizationIndex) {
        ByteResult<String> tmpText = ByteStreamHelper.stringFromBytes(data, deserilizationIndex);
        this.text = tmpText.result;

        ByteResult<Integer> tmpRole = ByteStreamHelper.integerFromBytes(data, tmpText.endIndex);
        this.role = MegaphoneTTSRole.find(tmpRole.result);

        ByteResult<Integer> tmpLanguage = ByteStreamHelper.integerFromBytes(data, tmpRole.endIndex);
        this.language = MegaphoneTTSLanguage.find(tmpLanguage.result);

        ByteResult<Integer> tmpVolume = ByteStreamHelper.integerFromBytes(data, tmpLanguage.endIndex);
        this.volume = tmpVolume.result;

        ByteResult<Integer> tmpSpeed = ByteStreamHelper.integerFromBytes(data, tmpVolume.endIndex);
        this.speed = tmpSpeed.result;

        return tmpSpeed.endIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MegaphoneTTSRole getRole() {
        return role;
    }

    public void setRole(MegaphoneTTSRole role) {
        this.role = role;
    }

    public MegaphoneTTSLanguage getLanguage() {
        return language;
    }

    public void setLanguage(MegaphoneTTSLanguage language) {
        this.language = language;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        JSONObject json = this.toJson();
        // Falls back to an empty string when toJson returns null.
        return json != null ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        // Enum constants compare by identity and boxed numbers by value, so two params decoded
        // from the same bytes are equal.
        if (this == o) return true;
        if (!(o instanceof MegaphoneTTSParam)) return false;
        MegaphoneTTSParam that = (MegaphoneTTSParam) o;
        return Objects.equals(text, that.text) &&
                Objects.equals(role, that.role) &&
                Objects.equals(language, that.language) &&
                Objects.equals(volume, that.volume) &&
                Objects.equals(speed, that.speed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, role, language, volume, speed);
    }
}
