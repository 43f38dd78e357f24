/*
 * Holds the settings of a speaker alarm action. These are five integer fields, three strings for a
 * file path, its MD5 text and its original name, and a megaphone bitrate enum. The constructors
 * apply defaults and then any non-null arguments. fromJson and toJson map the fields to JSON keys
 * named like the fields, with the enum as its integer value(). serializedLength, toBytes and
 * fromBytes lay the fields out as a flat byte stream in one fixed order: five integers, three
 * strings, then the enum's integer. That order must stay identical in all three byte methods, and
 * equals and hashCode cover all nine fields.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import org.json.JSONObject;

public class TargetDetectionAlarmActionSpeakerParam implements DJIValue, JNIProguardKeepTag,ByteStream  {
    /**
     * Fields are boxed, so the setters can make them null, but neither constructor leaves any of
     * them null.
     */
    Integer soundVolume;
    /**
     * isLoop is an Integer, not a boolean, and both the JSON and the byte form carry it as an
     * integer.
     */
    Integer isLoop;
    Integer biteRate;
    Integer actionType;
    Integer payloadPositionIndex;
    String filePath;
    String fileMd5;
    String fileOriginalName;
    /**
     * bitrate is a separate field from biteRate: biteRate is a plain integer, while this one holds
     * the enum, and each has its own JSON key and byte slot.
     */
    WaylineActionMegaphoneBitrate bitrate;

    /**
     * Defaults are zero for every integer, empty strings for the three text fields and UNKNOWN for
     * bitrate.
     */
    public TargetDetectionAlarmActionSpeakerParam() {
        this.soundVolume = 0;
        this.isLoop = 0;
        this.biteRate = 0;
        this.actionType = 0;
        this.payloadPositionIndex = 0;
        this.filePath = "";
        this.fileMd5 = "";
        this.fileOriginalName = "";
        this.bitrate = WaylineActionMegaphoneBitrate.UNKNOWN;
    }
    /**
     * Each argument replaces its default only when non-null, so new
     * TargetDetectionAlarmActionSpeakerParam(5, null, ...) ends with soundVolume 5 and isLoop 0.
     */
    public TargetDetectionAlarmActionSpeakerParam(Integer soundVolume, Integer isLoop, Integer biteRate, Integer actionType, Integer payloadPositionIndex, String filePath, String fileMd5, String fileOriginalName, WaylineActionMegaphoneBitrate bitrate) {
        this.soundVolume = 0;
        this.isLoop = 0;
        this.biteRate = 0;
        this.actionType = 0;
        this.payloadPositionIndex = 0;
        this.filePath = "";
        this.fileMd5 = "";
        this.fileOriginalName = "";
        this.bitrate = WaylineActionMegaphoneBitrate.UNKNOWN;
        if (soundVolume != null) {
            this.soundVolume = soundVolume;
        }
        if (isLoop != null) {
            this.isLoop = isLoop;
        }
        if (biteRate != null) {
            this.biteRate = biteRate;
        }
        if (actionType != null) {
            this.actionType = actionType;
        }
        if (payloadPositionIndex != null) {
            this.payloadPositionIndex = payloadPositionIndex;
        }
        if (filePath != null) {
            this.filePath = filePath;
        }
        if (fileMd5 != null) {
            this.fileMd5 = fileMd5;
        }
        if (fileOriginalName != null) {
            this.fileOriginalName = fileOriginalName;
        }
        if (bitrate != null) {
            this.bitrate = bitrate;
        }
    }
    /**
     * Every one of the nine keys is required: a missing key or a value of the wrong type makes
     * getInt or getString throw, and the catch turns the result into null. For example, input
     * lacking "fileMd5" yields null, not an object with an empty fileMd5.
     */
    public static TargetDetectionAlarmActionSpeakerParam fromJson(String json) {
        TargetDetectionAlarmActionSpeakerParam tmpValueResult_ = new TargetDetectionAlarmActionSpeakerParam();
        try {
            JSONObject jsonObj = new JSONObject(json);                                      tmpValueResult_.soundVolume = jsonObj.getInt("soundVolume");
            tmpValueResult_.isLoop = jsonObj.getInt("isLoop");
            tmpValueResult_.biteRate = jsonObj.getInt("biteRate");
            tmpValueResult_.actionType = jsonObj.getInt("actionType");
            tmpValueResult_.payloadPositionIndex = jsonObj.getInt("payloadPositionIndex");
            tmpValueResult_.filePath = jsonObj.getString("filePath");
            tmpValueResult_.fileMd5 = jsonObj.getString("fileMd5");
            tmpValueResult_.fileOriginalName = jsonObj.getString("fileOriginalName");
            // The bitrate arrives as an integer and is turned back into the enum through find, the
            // reverse of value() in toJson.
            tmpValueResult_.bitrate = WaylineActionMegaphoneBitrate.find(jsonObj.getInt("bitrate"));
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
            // Each null field is skipped instead of written as JSON null, so fromJson would reject
            // the output of an object whose setters stored a null.
            if (soundVolume != null) {                                    json.put("soundVolume", soundVolume);
            }
            if (isLoop != null) {                                    json.put("isLoop", isLoop);
            }
            if (biteRate != null) {                                    json.put("biteRate", biteRate);
            }
            if (actionType != null) {                                    json.put("actionType", actionType);
            }
            if (payloadPositionIndex != null) {                                    json.put("payloadPositionIndex", payloadPositionIndex);
            }
            if (filePath != null) {                                    json.put("filePath", filePath);
            }
            if (fileMd5 != null) {                                    json.put("fileMd5", fileMd5);
            }
            if (fileOriginalName != null) {                                    json.put("fileOriginalName", fileOriginalName);
            }
            if (bitrate != null) {
                // Writing value() rather than the enum itself keeps the JSON numeric, which is the
                // form fromJson reads with getInt.
                json.put("bitrate", bitrate.value());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        // Must add lengths for the same nine fields in the order toBytes writes them, because
        // toBytes() sizes its buffer from this total.
        int serializedLength = 0;
        serializedLength += ByteStreamHelper.integerGetLength(soundVolume);
        serializedLength += ByteStreamHelper.integerGetLength(isLoop);
        serializedLength += ByteStreamHelper.integerGetLength(biteRate);
        serializedLength += ByteStreamHelper.integerGetLength(actionType);
        serializedLength += ByteStreamHelper.integerGetLength(payloadPositionIndex);
        serializedLength += ByteStreamHelper.stringGetLength(filePath);
        serializedLength += ByteStreamHelper.stringGetLength(fileMd5);
        serializedLength += ByteStreamHelper.stringGetLength(fileOriginalName);
        serializedLength += ByteStreamHelper.integerGetLength(bitrate.value());
        return serializedLength;
    }
    @Override
    public int toBytes(byte[] resultBytes, int serializedIndex) {
                // Every helper returns the index just past the bytes it wrote, and that index is
                // passed on as the start of the next field. The last index is returned so a caller
                // packing several values into one buffer can keep going.
                int integerToBytes = ByteStreamHelper.integerToBytes(resultBytes, soundVolume, serializedIndex);
        int integerToBytes2 = ByteStreamHelper.integerToBytes(resultBytes, isLoop, integerToBytes);
        int integerToBytes3 = ByteStreamHelper.integerToBytes(resultBytes, biteRate, integerToBytes2);
        int integerToBytes4 = ByteStreamHelper.integerToBytes(resultBytes, actionType, integerToBytes3);
        int integerToBytes5 = ByteStreamHelper.integerToBytes(resultBytes, payloadPositionIndex, integerToBytes4);
        // The three strings follow the five integers; their size comes from stringGetLength, which
        // serializedLength also uses, so the two stay in step.
        int stringToBytes = ByteStreamHelper.stringToBytes(resultBytes, filePath, integerToBytes5);
        int stringToBytes2 = ByteStreamHelper.stringToBytes(resultBytes, fileMd5, stringToBytes);
        int stringToBytes3 = ByteStreamHelper.stringToBytes(resultBytes, fileOriginalName, stringToBytes2);
        // The enum is written last, as its integer value, after the three strings.
        int integerToBytes6 = ByteStreamHelper.integerToBytes(resultBytes, bitrate.value(), stringToBytes3);
        return integerToBytes6;
    }
    @Override
    public byte[] toBytes() {
        // Allocates exactly serializedLength() bytes and writes from index 0; the end index
        // toBytes returns is not needed because the buffer is filled completely.
        byte[] resultBytes = new byte[serializedLength()];
        toBytes(resultBytes,0);
        return resultBytes;
    }
    @Override
    public int fromBytes(byte[] data, int deserilizationIndex) {
                                // Reads the fields back in exactly the order toBytes wrote them,
                                // each read starting at the endIndex of the one before. Changing
                                // the order in only one of the two methods would shift every later
                                // field.
                                ByteResult<Integer> tmpSoundVolume = ByteStreamHelper.integerFromBytes(data, deserilizationIndex);
        this.soundVolume = tmpSoundVolume.result;
        
        ByteResult<Integer> tmpIsLoop = ByteStreamHelper.integerFromBytes(data, tmpSoundVolume.endIndex);
        this.isLoop = tmpIsLoop.result;
        
        ByteResult<Integer> tmpBiteRate = ByteStreamHelper.integerFromBytes(data, tmpIsLoop.endIndex);
        this.biteRate = tmpBiteRate.result;
        
        ByteResult<Integer> tmpActionType = ByteStreamHelper.integerFromBytes(data, tmpBiteRate.endIndex);
        this.actionType = tmpActionType.result;
        
        ByteResult<Integer> tmpPayloadPositionIndex = ByteStreamHelper.integerFromBytes(data, tmpActionType.endIndex);
        this.payloadPositionIndex = tmpPayloadPositionIndex.result;
        
        // The string reads begin where the fifth integer ended; each ByteResult's endIndex tells
        // where the next string starts.
        ByteResult<String> tmpFilePath = ByteStreamHelper.stringFromBytes(data, tmpPayloadPositionIndex.endIndex);
        this.filePath = tmpFilePath.result;
        
        ByteResult<String> tmpFileMd5 = ByteStreamHelper.stringFromBytes(data, tmpFilePath.endIndex);
        this.fileMd5 = tmpFileMd5.result;
        
        ByteResult<String> tmpFileOriginalName = ByteStreamHelper.stringFromBytes(data, tmpFileMd5.endIndex);
        this.fileOriginalName = tmpFileOriginalName.result;
        
        ByteResult<Integer> tmpBitrate = ByteStreamHelper.integerFromBytes(data, tmpFileOriginalName.endIndex);
        // The last integer is mapped back to the bitrate enum through find, matching value() on
        // the write side.
        this.bitrate = WaylineActionMegaphoneBitrate.find(tmpBitrate.result);
        // Returning the end index lets an enclosing reader continue with the data that follows
        // this value.
        return tmpBitrate.endIndex;
    }
    //Basic type attributes of JSON objects::soundVolume
    public Integer getSoundVolume() {
        return soundVolume;
    }

    public void setSoundVolume(Integer soundVolume) {
        this.soundVolume = soundVolume;
    }

    //Basic type attributes of JSON objects::isLoop
    public Integer getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(Integer isLoop) {
        this.isLoop = isLoop;
    }

    //Basic type attributes of JSON objects::biteRate
    public Integer getBiteRate() {
        return biteRate;
    }

    public void setBiteRate(Integer biteRate) {
        this.biteRate = biteRate;
    }

    //Basic type attributes of JSON objects::actionType
    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    //Basic type attributes of JSON objects::payloadPositionIndex
    public Integer getPayloadPositionIndex() {
        return payloadPositionIndex;
    }

    public void setPayloadPositionIndex(Integer payloadPositionIndex) {
        this.payloadPositionIndex = payloadPositionIndex;
    }

    //Basic type attributes of JSON objects::filePath
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    //Basic type attributes of JSON objects::fileMd5
    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    //Basic type attributes of JSON objects::fileOriginalName
    public String getFileOriginalName() {
        return fileOriginalName;
    }

    public void setFileOriginalName(String fileOriginalName) {
        this.fileOriginalName = fileOriginalName;
    }

    public WaylineActionMegaphoneBitrate getBitrate() {
        return bitrate;
    }

    public void setBitrate(WaylineActionMegaphoneBitrate bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
            JSONObject json = toJson();
        return json!= null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TargetDetectionAlarmActionSpeakerParam)) return false;
        TargetDetectionAlarmActionSpeakerParam that = (TargetDetectionAlarmActionSpeakerParam) o;
        // All nine fields are compared with Objects.equals, so a pair of null fields counts as
        // equal.
        return true 
                && java.util.Objects.equals(this.soundVolume, that.soundVolume)                && java.util.Objects.equals(this.isLoop, that.isLoop)                && java.util.Objects.equals(this.biteRate, that.biteRate)                && java.util.Objects.equals(this.actionType, that.actionType)                && java.util.Objects.equals(this.payloadPositionIndex, that.payloadPositionIndex)                && java.util.Objects.equals(this.filePath, that.filePath)                && java.util.Objects.equals(this.fileMd5, that.fileMd5)                && java.util.Objects.equals(this.fileOriginalName, that.fileOriginalName)                && java.util.Objects.equals(this.bitrate, that.bitrate)                ;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, keeping equal objects at equal hash
        // codes.
        return java.util.Objects.hash(                                   this.soundVolume,                   this.isLoop,                   this.biteRate,                   this.actionType,                   this.payloadPositionIndex,                   this.filePath,                   this.fileMd5,                   this.fileOriginalName,                   this.bitrate                  );
    }
}
