// Stand-in for the drone SDK's ComponentIndexType: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.common;

public enum ComponentIndexType {
    LEFT_OR_MAIN
}
