// Stand-in for the mission-file library's byte codec. Every field starts with a presence byte
// (0 for null), so null integers, booleans, strings and nested values survive a round trip.
// Integers are four bytes big-endian; strings are a four-byte length and their UTF-8 bytes.
package dji.sdk.wpmz.value;

import java.nio.charset.StandardCharsets;

public final class ByteStreamHelper {
    private ByteStreamHelper() {
    }

    public static int integerGetLength(Integer value) {
        return value == null ? 1 : 5;
    }

    public static int integerToBytes(byte[] out, Integer value, int index) {
        out[index++] = (byte) (value == null ? 0 : 1);
        if (value == null) return index;
        for (int shift = 24; shift >= 0; shift -= 8) out[index++] = (byte) (value >>> shift);
        return index;
    }

    public static ByteResult<Integer> integerFromBytes(byte[] data, int index) {
        if (data[index++] == 0) return new ByteResult<>(null, index);
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | data[index++] & 0xff;
        return new ByteResult<>(value, index);
    }

    public static int booleanGetLength(Boolean value) {
        return value == null ? 1 : 2;
    }

    public static int booleanToBytes(byte[] out, Boolean value, int index) {
        out[index++] = (byte) (value == null ? 0 : 1);
        if (value != null) out[index++] = (byte) (value ? 1 : 0);
        return index;
    }

    public static ByteResult<Boolean> booleanFromBytes(byte[] data, int index) {
        if (data[index++] == 0) return new ByteResult<>(null, index);
        return new ByteResult<>(data[index] != 0, index + 1);
    }

    public static int stringGetLength(String value) {
        return value == null ? 1 : 5 + value.getBytes(StandardCharsets.UTF_8).length;
    }

    public static int stringToBytes(byte[] out, String value, int index) {
        if (value == null) return integerToBytes(out, null, index);
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        index = integerToBytes(out, text.length, index);
        System.arraycopy(text, 0, out, index, text.length);
        return index + text.length;
    }

    public static ByteResult<String> stringFromBytes(byte[] data, int index) {
        ByteResult<Integer> length = integerFromBytes(data, index);
        if (length.result == null) return new ByteResult<>(null, length.endIndex);
        return new ByteResult<>(new String(data, length.endIndex, length.result, StandardCharsets.UTF_8),
                length.endIndex + length.result);
    }

    public static <T extends ByteStream> int getLength(T value, Class<T> type) {
        return value == null ? 1 : 1 + value.serializedLength();
    }

    public static <T extends ByteStream> int toBytes(byte[] out, T value, int index, Class<T> type) {
        out[index++] = (byte) (value == null ? 0 : 1);
        return value == null ? index : value.toBytes(out, index);
    }

    public static <T extends ByteStream> ByteResult<T> fromBytes(byte[] data, int index, Class<T> type) {
        if (data[index++] == 0) return new ByteResult<>(null, index);
        try {
            T value = type.getDeclaredConstructor().newInstance();
            return new ByteResult<>(value, value.fromBytes(data, index));
        } catch (ReflectiveOperationException error) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), error);
        }
    }
}
