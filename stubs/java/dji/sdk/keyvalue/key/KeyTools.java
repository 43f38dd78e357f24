// Stand-in for the drone SDK's key factory. A key without an index is at the main index.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.ComponentIndexType;

public final class KeyTools {
    private KeyTools() {
    }

    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> info) {
        return createKey(info, ComponentIndexType.LEFT_OR_MAIN);
    }

    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> info, ComponentIndexType index) {
        return new DJIKey<>(info, index);
    }
}
