// Stand-in for the drone SDK's key description: the component it belongs to and the key's name.
package dji.sdk.keyvalue.key;

public class DJIKeyInfo<T> {
    final String component;
    final String name;

    DJIKeyInfo(String component, String name) {
        this.component = component;
        this.name = name;
    }
}
