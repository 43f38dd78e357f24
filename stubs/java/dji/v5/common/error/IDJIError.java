// Stand-in for the drone SDK's error.
package dji.v5.common.error;

public interface IDJIError {
    String description();
}
