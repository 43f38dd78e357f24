// Stand-in for the drone SDK's key: one key of one component at one index. Keys made from the same
// description and index are equal, so a value set through one is read through the other.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.ComponentIndexType;

public class DJIKey<T> {
    private final DJIKeyInfo<T> info;
    private final ComponentIndexType index;

    DJIKey(DJIKeyInfo<T> info, ComponentIndexType index) {
        this.info = info;
        this.index = index;
    }

    public String getKeyName() {
        return info.name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DJIKey && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return info.component + "." + info.name + "@" + index;
    }
}
