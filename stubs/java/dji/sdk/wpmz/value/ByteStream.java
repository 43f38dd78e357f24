// Stand-in for the mission-file library's byte-serializable value.
package dji.sdk.wpmz.value;

public interface ByteStream {
    int serializedLength();

    /** Writes this value at serializedIndex and returns the index just past it. */
    int toBytes(byte[] resultBytes, int serializedIndex);

    byte[] toBytes();

    /** Reads this value from deserilizationIndex and returns the index just past it. */
    int fromBytes(byte[] data, int deserilizationIndex);
}
