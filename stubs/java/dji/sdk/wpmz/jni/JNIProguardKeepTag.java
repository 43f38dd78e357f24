// Stand-in for the mission-file library's marker interface for classes its native code reads.
package dji.sdk.wpmz.jni;

public interface JNIProguardKeepTag {
}
