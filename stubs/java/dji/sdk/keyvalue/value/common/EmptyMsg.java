// Stand-in for the drone SDK's empty action result.
package dji.sdk.keyvalue.value.common;

public class EmptyMsg {
}
