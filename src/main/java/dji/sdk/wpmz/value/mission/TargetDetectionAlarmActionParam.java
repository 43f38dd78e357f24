/*
 * Holds the settings of one target-detection alarm action (speaker playback, searchlight and
 * text-to-speech options) and converts them to and from JSON and a compact byte form. Constructors
 * and setters fill the sixteen fields, and the null-skipping constructor keeps the declared
 * defaults for any argument left null. fromJson and toJson map each field to a JSON key of the
 * same name, with enum fields stored as integer codes. serializedLength, toBytes and fromBytes
 * must walk the fields in one identical order, because the byte form carries no field names. The
 * no-argument toBytes first sizes its buffer with serializedLength and then fills it.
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
 * Describes the alarm action.
 *
 * @see JNIProguardKeepTag
 */
public class TargetDetectionAlarmActionParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**
     * Action type
     */
     TargetDetectionAlarmActionType actionType = TargetDetectionAlarmActionType.UNKNOWN;

    /**
     * The action maximum length of time
     */
     Integer maxDuration = 0;

    /**
     * Number of loudspeaker alerts
     */
     Integer alarmTimes = 0;

    /**
     * Volume
     */
     Integer speakerSoundVolume = 0;

    /**
     * Whether the loudspeaker loops
     */
     Integer speakerIsLoop = 0;

    /**
     * The megaphone operation type.
     */
     WaylineActionMegaphoneOperateType speakerActionType = WaylineActionMegaphoneOperateType.UNKNOWN;

    /**
     * The payload position index of the speaker, default: 0
     */
     Integer speakerPayloadPositionIndex = 0;

    /**
     * Complete file path
     */
     String speakerFilePath = "";

    /**
     * MD5 of the file
     */
     String speakerFileMd5 = "";

    /**
     * File name (display)
     */
     String speakerFileName = "";

    /**
     * File original name
     */
     String speakerFileOriginalName = "";

    /**
     * The bitrate of the audio file
     */
     WaylineActionMegaphoneBitrate speakerBitrate = WaylineActionMegaphoneBitrate.UNKNOWN;

    /**
     * Search light brightness
     */
     Integer searchlightBrightness = 0;

    /**
     * The operation type of the search light
     */
     WaylineActionSearchlightOperateType searchlightOperaType = WaylineActionSearchlightOperateType.UNKNOWN;

    /**
     * Whether to play voice with TTS
     */
     Boolean useTTS = false;

    /**
     * TTS parameters
     */
     MegaphoneTTSParam ttsParam;

    /**
     * Leaves every field at its declared default: enums UNKNOWN, integers 0, strings "", useTTS
     * false and ttsParam null.
     */
    public TargetDetectionAlarmActionParam() {
    }

    /**
     * Each argument is copied only when it is non-null, so a null argument keeps the field default
     * instead of storing null. For example, passing null for speakerFileMd5 and 5 for alarmTimes
     * yields speakerFileMd5 "" and alarmTimes 5. Because of this, an instance built here always
     * has non-null enum fields, which serializedLength and toBytes need.
     */
    public TargetDetectionAlarmActionParam(
        TargetDetectionAlarmActionType actionType,
        Integer maxDuration, 
        Integer alarmTimes, 
        Integer speakerSoundVolume, 
        Integer speakerIsLoop, 
        WaylineActionMegaphoneOperateType speakerActionType, 
        Integer speakerPayloadPositionIndex, 
        String speakerFilePath, 
        String speakerFileMd5, 
        String speakerFileName, 
        String speakerFileOriginalName, 
        WaylineActionMegaphoneBitrate speakerBitrate,
        Integer searchlightBrightness,
        WaylineActionSearchlightOperateType searchlightOperaType,
        Boolean useTTS,
        MegaphoneTTSParam ttsParam) {
        if (actionType != null) {
            this.actionType = actionType;
        }
        if (maxDuration != null) {
            this.maxDuration = maxDuration;
        }
        if (alarmTimes != null) {
            this.alarmTimes = alarmTimes;
        }
        if (speakerSoundVolume != null) {
          this.speakerSoundVolume = speakerSoundVolume;
        }
        if (speakerIsLoop != null) {
          this.speakerIsLoop = speakerIsLoop;
        }
        if (speakerActionType != null) {
            this.speakerActionType = speakerActionType;
        }
        if (speakerPayloadPositionIndex != null) {
            this.speakerPayloadPositionIndex = speakerPayloadPositionIndex;
        }
        if (speakerFilePath != null) {
            this.speakerFilePath = speakerFilePath;
        }
        if (speakerFileMd5 != null) {
          this.speakerFileMd5 = speakerFileMd5;
        }
        if (speakerFileName != null) {
          this.speakerFileName = speakerFileName;
        }
        if (speakerFileOriginalName != null) {
            this.speakerFileOriginalName = speakerFileOriginalName;
        }
        if (speakerBitrate != null) {
            this.speakerBitrate = speakerBitrate;
        }
        if (searchlightBrightness != null) {
            this.searchlightBrightness = searchlightBrightness;
        }
        if (searchlightOperaType != null) {
            this.searchlightOperaType = searchlightOperaType;
        }
        if (useTTS != null) {
            this.useTTS = useTTS;
        }
        if (ttsParam != null) {
            this.ttsParam = ttsParam;
        }
    }

    /**
     * Decode TargetDetectionAlarmActionParam from a jsonString.
     */
    public static TargetDetectionAlarmActionParam fromJson(String jsonString) {
        // Decodes into a fresh instance, so the caller never receives a partly filled object.
        // Every key is read with a getter that throws when the key is missing or has the wrong
        // type, and any such throw turns the whole result into null.
        TargetDetectionAlarmActionParam tmpValueResult_ = new TargetDetectionAlarmActionParam();
        try {
            // A malformed string or null input makes the JSONObject constructor throw, which also
            // ends in the null return below.
            JSONObject jsonObj = new JSONObject(jsonString);
            // Enum fields travel as integer codes and are turned back into constants with find,
            // the reverse of the value() calls in toJson.
            tmpValueResult_.actionType = TargetDetectionAlarmActionType.find(jsonObj.getInt("actionType"));
            tmpValueResult_.maxDuration = jsonObj.getInt("maxDuration");
            tmpValueResult_.alarmTimes = jsonObj.getInt("alarmTimes");
            tmpValueResult_.speakerSoundVolume = jsonObj.getInt("speakerSoundVolume");
            tmpValueResult_.speakerIsLoop = jsonObj.getInt("speakerIsLoop");
            tmpValueResult_.speakerActionType = WaylineActionMegaphoneOperateType.find(jsonObj.getInt("speakerActionType"));
            tmpValueResult_.speakerPayloadPositionIndex = jsonObj.getInt("speakerPayloadPositionIndex");
            // getString requires the key to be present. An absent speakerFilePath therefore fails
            // the whole decode rather than leaving the "" default.
            tmpValueResult_.speakerFilePath = jsonObj.getString("speakerFilePath");
            tmpValueResult_.speakerFileMd5 = jsonObj.getString("speakerFileMd5");
            tmpValueResult_.speakerFileName = jsonObj.getString("speakerFileName");
            tmpValueResult_.speakerFileOriginalName = jsonObj.getString("speakerFileOriginalName");
            tmpValueResult_.speakerBitrate = WaylineActionMegaphoneBitrate.find(jsonObj.getInt("speakerBitrate"));
            tmpValueResult_.searchlightBrightness = jsonObj.getInt("searchlightBrightness");
            tmpValueResult_.searchlightOperaType = WaylineActionSearchlightOperateType.find(jsonObj.getInt("searchlightOperaType"));
            // getBoolean accepts a JSON boolean or the strings "true"/"false" in any case, per
            // org.json.
            tmpValueResult_.useTTS = jsonObj.getBoolean("useTTS");
            // ttsParam must be present as a nested object: it is turned back into text and handed
            // to MegaphoneTTSParam.fromJson, whose result is stored as returned. toJson writes
            // this key only when ttsParam is non-null, so JSON produced from an instance without
            // ttsParam decodes here to null.
            tmpValueResult_.ttsParam = MegaphoneTTSParam.fromJson(jsonObj.getJSONObject("ttsParam").toString());
        }
        catch (Exception e) {
            // Any failure, including one from the nested decode, is reported only through this
            // null, so callers must check the result.
            tmpValueResult_ = null;
        }
        return tmpValueResult_;
    }

    /**
     * encode this value into a JSONObject
     */
    @Override
    public JSONObject toJson() {
        // Writes a key only for fields that are non-null, so a field set to null through a setter
        // is omitted rather than written as JSON null.
        JSONObject json = null;
        try {
            json = new JSONObject();
            if (actionType != null) {
                // Enums are written as their integer value(), matching the find lookups in
                // fromJson.
                json.put("actionType", actionType.value());
            }
            if (maxDuration != null) {
                json.put("maxDuration", maxDuration);
            }
            if (alarmTimes != null) {
                json.put("alarmTimes", alarmTimes);
            }
            if (speakerSoundVolume != null) {
                json.put("speakerSoundVolume", speakerSoundVolume);
            }
            if (speakerIsLoop != null) {
                json.put("speakerIsLoop", speakerIsLoop);
            }
            if (speakerActionType != null) {
                json.put("speakerActionType", speakerActionType.value());
            }
            if (speakerPayloadPositionIndex != null) {
                json.put("speakerPayloadPositionIndex", speakerPayloadPositionIndex);
            }
            if (speakerFilePath != null) {
                json.put("speakerFilePath", speakerFilePath);
            }
            if (speakerFileMd5 != null) {
                json.put("speakerFileMd5", speakerFileMd5);
            }
            if (speakerFileName != null) {
                json.put("speakerFileName", speakerFileName);
            }
            if (speakerFileOriginalName != null) {
                json.put("speakerFileOriginalName", speakerFileOriginalName);
            }
            if (speakerBitrate != null) {
                json.put("speakerBitrate", speakerBitrate.value());
            }
            if (searchlightBrightness != null) {
                json.put("searchlightBrightness", searchlightBrightness);
            }
            if (searchlightOperaType != null) {
                json.put("searchlightOperaType", searchlightOperaType.value());
            }
            if (useTTS != null) {
                json.put("useTTS", useTTS);
            }
            if (ttsParam != null) {
                // The nested parameters are embedded as a JSONObject, not as a string, which is
                // the shape fromJson reads back with getJSONObject.
                json.put("ttsParam", ttsParam.toJson());
            }
        }
        catch (Exception err) {
            // A failure is only printed; the object built so far is still returned, possibly
            // missing later keys.
            err.printStackTrace();
        }
        return json;
    }

    /**
     * get the byte length of serialized data
     */
    @Override
    public int serializedLength() {
        // Sums the encoded size of every field in the same order toBytes writes them, so the two
        // must be edited together. Enum fields are measured through value(), so each enum field
        // must be non-null here or the call throws NullPointerException.
        int serializedLength = 0;
        serializedLength += ByteStreamHelper.integerGetLength(actionType.value());
        serializedLength += ByteStreamHelper.integerGetLength(maxDuration);
        serializedLength += ByteStreamHelper.integerGetLength(alarmTimes);
        serializedLength += ByteStreamHelper.integerGetLength(speakerSoundVolume);
        serializedLength += ByteStreamHelper.integerGetLength(speakerIsLoop);
        serializedLength += ByteStreamHelper.integerGetLength(speakerActionType.value());
        serializedLength += ByteStreamHelper.integerGetLength(speakerPayloadPositionIndex);
        // String sizes come from the helper and depend on the string contents, so the total
        // changes whenever any of the four speaker strings changes.
        serializedLength += ByteStreamHelper.stringGetLength(speakerFilePath);
        serializedLength += ByteStreamHelper.stringGetLength(speakerFileMd5);
        serializedLength += ByteStreamHelper.stringGetLength(speakerFileName);
        serializedLength += ByteStreamHelper.stringGetLength(speakerFileOriginalName);
        serializedLength += ByteStreamHelper.integerGetLength(speakerBitrate.value());
        serializedLength += ByteStreamHelper.integerGetLength(searchlightBrightness);
        serializedLength += ByteStreamHelper.integerGetLength(searchlightOperaType.value());
        serializedLength += ByteStreamHelper.booleanGetLength(useTTS);
        // The nested parameters are measured through the helper with the class token, the same
        // pairing used by toBytes and fromBytes.
        serializedLength += ByteStreamHelper.getLength(ttsParam, MegaphoneTTSParam.class);
        return serializedLength;
    }

    /**
     * serialize this value, save the result in resultBytes, start at serializedIndex
     */
    @Override
    public int toBytes(byte[] resultBytes, int serializedIndex) {
        // Each helper writes one field at the current index and returns the next free index, which
        // feeds the following call. resultBytes must hold at least serializedLength() bytes from
        // serializedIndex onward. The field order here is the wire format and must match fromBytes
        // exactly.
        int tmpStartIndex = serializedIndex;
        // As in serializedLength, enum fields are written through value(), so they must be
        // non-null before serializing.
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, actionType.value(), tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, maxDuration, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, alarmTimes, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, speakerSoundVolume, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, speakerIsLoop, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, speakerActionType.value(), tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, speakerPayloadPositionIndex, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.stringToBytes(resultBytes, speakerFilePath, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.stringToBytes(resultBytes, speakerFileMd5, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.stringToBytes(resultBytes, speakerFileName, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.stringToBytes(resultBytes, speakerFileOriginalName, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, speakerBitrate.value(), tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, searchlightBrightness, tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.integerToBytes(resultBytes, searchlightOperaType.value(), tmpStartIndex);
        tmpStartIndex = ByteStreamHelper.booleanToBytes(resultBytes, useTTS, tmpStartIndex);
        // The returned index points just past the last byte written, letting a caller append
        // further values into the same array.
        tmpStartIndex = ByteStreamHelper.toBytes(resultBytes, ttsParam, tmpStartIndex, MegaphoneTTSParam.class);
        return tmpStartIndex;
    }

    /**
     * serialize this value, return a byte result
     */
    @Override
    public byte[] toBytes() {
        // The buffer is sized exactly to serializedLength(), and writing starts at 0, so the index
        // returned by toBytes equals the array length and is not needed.
        byte[] resultBytes = new byte[serializedLength()];
        toBytes(resultBytes, 0);
        return resultBytes;
    }

    /**
     * decode value from data starting at deserilizationIndex, returns the index where this value ends.
     */
    @Override
    public int fromBytes(byte[] data, int deserilizationIndex) {
        // Reads fields back in the same order toBytes wrote them, passing each result's endIndex
        // as the start of the next read. Decoded values overwrite this object's fields in place
        // instead of creating a new instance. For example, if the first integer occupies k bytes
        // starting at index 10, the second read starts at 10 + k.
        int tmpStartIndex = deserilizationIndex;
        int tmpEndIndex = tmpStartIndex;
        ByteResult<Integer> tmpActionType = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpActionType.endIndex;
        // The raw integer code is mapped to an enum constant with find, mirroring the value() call
        // used when writing.
        actionType = TargetDetectionAlarmActionType.find(tmpActionType.result);
        ByteResult<Integer> tmpMaxDuration = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpMaxDuration.endIndex;
        maxDuration = tmpMaxDuration.result;
        ByteResult<Integer> tmpAlarmTimes = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpAlarmTimes.endIndex;
        alarmTimes = tmpAlarmTimes.result;
        ByteResult<Integer> tmpSpeakerSoundVolume = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerSoundVolume.endIndex;
        speakerSoundVolume = tmpSpeakerSoundVolume.result;
        ByteResult<Integer> tmpSpeakerIsLoop = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerIsLoop.endIndex;
        speakerIsLoop = tmpSpeakerIsLoop.result;
        ByteResult<Integer> tmpSpeakerActionType = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerActionType.endIndex;
        speakerActionType = WaylineActionMegaphoneOperateType.find(tmpSpeakerActionType.result);
        ByteResult<Integer> tmpSpeakerPayloadPositionIndex = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerPayloadPositionIndex.endIndex;
        speakerPayloadPositionIndex = tmpSpeakerPayloadPositionIndex.result;
        // Strings are read in the order path, MD5, display name, original name; swapping any two
        // here or in toBytes would silently exchange their contents.
        ByteResult<String> tmpSpeakerFilePath = ByteStreamHelper.stringFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerFilePath.endIndex;
        speakerFilePath = tmpSpeakerFilePath.result;
        ByteResult<String> tmpSpeakerFileMd5 = ByteStreamHelper.stringFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerFileMd5.endIndex;
        speakerFileMd5 = tmpSpeakerFileMd5.result;
        ByteResult<String> tmpSpeakerFileName = ByteStreamHelper.stringFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerFileName.endIndex;
        speakerFileName = tmpSpeakerFileName.result;
        ByteResult<String> tmpSpeakerFileOriginalName = ByteStreamHelper.stringFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerFileOriginalName.endIndex;
        speakerFileOriginalName = tmpSpeakerFileOriginalName.result;
        ByteResult<Integer> tmpSpeakerBitrate = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSpeakerBitrate.endIndex;
        speakerBitrate = WaylineActionMegaphoneBitrate.find(tmpSpeakerBitrate.result);
        ByteResult<Integer> tmpSearchlightBrightness = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSearchlightBrightness.endIndex;
        searchlightBrightness = tmpSearchlightBrightness.result;
        ByteResult<Integer> tmpSearchlightOperaType = ByteStreamHelper.integerFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpSearchlightOperaType.endIndex;
        searchlightOperaType = WaylineActionSearchlightOperateType.find(tmpSearchlightOperaType.result);
        ByteResult<Boolean> tmpUseTTS = ByteStreamHelper.booleanFromBytes(data, tmpEndIndex);
        tmpEndIndex = tmpUseTTS.endIndex;
        useTTS = tmpUseTTS.result;
        // The nested parameters are decoded by the helper from the class token, and whatever it
        // yields is stored as the new ttsParam.
        ByteResult<MegaphoneTTSParam> tmpTtsParam = ByteStreamHelper.fromBytes(data, tmpEndIndex, MegaphoneTTSParam.class);
        tmpEndIndex = tmpTtsParam.endIndex;
        ttsParam = tmpTtsParam.result;
        // The returned index is just past this value, so a caller decoding a larger structure can
        // continue from it.
        return tmpEndIndex;
    }

    public TargetDetectionAlarmActionType getActionType() {
        return this.actionType;
    }

    /**
     * Setters store their argument as given, null included, unlike the constructor. A null enum
     * set here makes serializedLength and toBytes throw, while toJson simply omits the key.
     */
    public void setActionType(TargetDetectionAlarmActionType actionType) {
        this.actionType = actionType;
    }

    public Integer getMaxDuration() {
        return this.maxDuration;
    }

    /**
     * Setting any integer field to null makes toJson omit its key, and fromJson then rejects that
     * JSON because every integer key is required.
     */
    public void setMaxDuration(Integer maxDuration) {
        this.maxDuration = maxDuration;
    }

    public Integer getAlarmTimes() {
        return this.alarmTimes;
    }

    public void setAlarmTimes(Integer alarmTimes) {
        this.alarmTimes = alarmTimes;
    }

    public Integer getSpeakerSoundVolume() {
        return this.speakerSoundVolume;
    }

    public void setSpeakerSoundVolume(Integer speakerSoundVolume) {
        this.speakerSoundVolume = speakerSoundVolume;
    }

    public Integer getSpeakerIsLoop() {
        return this.speakerIsLoop;
    }

    public void setSpeakerIsLoop(Integer speakerIsLoop) {
        this.speakerIsLoop = speakerIsLoop;
    }

    public WaylineActionMegaphoneOperateType getSpeakerActionType() {
        return this.speakerActionType;
    }

    public void setSpeakerActionType(WaylineActionMegaphoneOperateType speakerActionType) {
        this.speakerActionType = speakerActionType;
    }

    public Integer getSpeakerPayloadPositionIndex() {
        return this.speakerPayloadPositionIndex;
    }

    public void setSpeakerPayloadPositionIndex(Integer speakerPayloadPositionIndex) {
        this.speakerPayloadPositionIndex = speakerPayloadPositionIndex;
    }

    public String getSpeakerFilePath() {
        return this.speakerFilePath;
    }

    /**
     * A null string set here is likewise omitted by toJson, and fromJson requires all four speaker
     * string keys.
     */
    public void setSpeakerFilePath(String speakerFilePath) {
        this.speakerFilePath = speakerFilePath;
    }

    public String getSpeakerFileMd5() {
        return this.speakerFileMd5;
    }

    public void setSpeakerFileMd5(String speakerFileMd5) {
        this.speakerFileMd5 = speakerFileMd5;
    }

    public String getSpeakerFileName() {
        return this.speakerFileName;
    }

    public void setSpeakerFileName(String speakerFileName) {
        this.speakerFileName = speakerFileName;
    }

    public String getSpeakerFileOriginalName() {
        return this.speakerFileOriginalName;
    }

    public void setSpeakerFileOriginalName(String speakerFileOriginalName) {
        this.speakerFileOriginalName = speakerFileOriginalName;
    }

    public WaylineActionMegaphoneBitrate getSpeakerBitrate() {
        return this.speakerBitrate;
    }

    public void setSpeakerBitrate(WaylineActionMegaphoneBitrate speakerBitrate) {
        this.speakerBitrate = speakerBitrate;
    }

    public Integer getSearchlightBrightness() {
        return this.searchlightBrightness;
    }

    public void setSearchlightBrightness(Integer searchlightBrightness) {
        this.searchlightBrightness = searchlightBrightness;
    }

    public WaylineActionSearchlightOperateType getSearchlightOperaType() {
        return this.searchlightOperaType;
    }

    public void setSearchlightOperaType(WaylineActionSearchlightOperateType searchlightOperaType) {
        this.searchlightOperaType = searchlightOperaType;
    }

    public Boolean getUseTTS() {
        return this.useTTS;
    }

    /**
     * A null here drops the useTTS key from toJson, which fromJson then needs.
     */
    public void setUseTTS(Boolean useTTS) {
        this.useTTS = useTTS;
    }

    public MegaphoneTTSParam getTtsParam() {
        return this.ttsParam;
    }

    /**
     * Replacing ttsParam changes the byte length reported by serializedLength, so any buffer sized
     * earlier must be recomputed.
     */
    public void setTtsParam(MegaphoneTTSParam ttsParam) {
        this.ttsParam = ttsParam;
    }

    @Override
    public String toString() {
        // Returns the JSON text from toJson, or an empty string when toJson yields null.
        JSONObject json = this.toJson();
        return (json != null) ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-cut; the full comparison below would also return true.
        if (this == o)
            return true;
        // instanceof rather than a class check means instances of subclasses can compare equal to
        // this class.
        if (!(o instanceof TargetDetectionAlarmActionParam))
            return false;
        TargetDetectionAlarmActionParam that = (TargetDetectionAlarmActionParam) o;
        // Compares all sixteen fields with Objects.equals, so two null values count as equal and
        // ttsParam relies on MegaphoneTTSParam.equals. Enums compare by constant, so two objects
        // holding the same code are equal.
        return Objects.equals(actionType, that.actionType) &&
            Objects.equals(maxDuration, that.maxDuration) &&
            Objects.equals(alarmTimes, that.alarmTimes) &&
            Objects.equals(speakerSoundVolume, that.speakerSoundVolume) &&
            Objects.equals(speakerIsLoop, that.speakerIsLoop) &&
            Objects.equals(speakerActionType, that.speakerActionType) &&
            Objects.equals(speakerPayloadPositionIndex, that.speakerPayloadPositionIndex) &&
            Objects.equals(speakerFilePath, that.speakerFilePath) &&
            Objects.equals(speakerFileMd5, that.speakerFileMd5) &&
            Objects.equals(speakerFileName, that.speakerFileName) &&
            Objects.equals(speakerFileOriginalName, that.speakerFileOriginalName) &&
            Objects.equals(speakerBitrate, that.speakerBitrate) && 
            Objects.equals(searchlightBrightness, that.searchlightBrightness) && 
            Objects.equals(searchlightOperaType, that.searchlightOperaType) && 
            Objects.equals(useTTS, that.useTTS) &&
            Objects.equals(ttsParam, that.ttsParam);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so objects that are equal always produce the
        // same hash code; adding a field to one method requires adding it to the other.
        return Objects.hash(actionType, maxDuration, alarmTimes, speakerSoundVolume, speakerIsLoop, speakerActionType, speakerPayloadPositionIndex, speakerFilePath, speakerFileMd5, speakerFileName, speakerFileOriginalName, speakerBitrate, searchlightBrightness, searchlightOperaType, useTTS, ttsParam);
    }
}
