// Stand-in for the mission-file library's decoded value with the index where its bytes end.
package dji.sdk.wpmz.value;

public final class ByteResult<T> {
    public final T result;
    public final int endIndex;

    public ByteResult(T result, int endIndex) {
        this.result = result;
        this.endIndex = endIndex;
    }
}
