// Stand-in for the drone SDK's media list request: from an index (-1 for the newest), a count
// (-1 for all).
package dji.v5.manager.datacenter.media;

public class PullMediaFileListParam {
    final int mediaFileIndex;
    final int count;

    PullMediaFileListParam(int mediaFileIndex, int count) {
        this.mediaFileIndex = mediaFileIndex;
        this.count = count;
    }

    public static class Builder {
        private int mediaFileIndex = -1;
        private int count = -1;

        public Builder mediaFileIndex(int mediaFileIndex) {
            this.mediaFileIndex = mediaFileIndex;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public PullMediaFileListParam build() {
            return new PullMediaFileListParam(mediaFileIndex, count);
        }
    }
}
