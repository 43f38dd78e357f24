// Stand-in for the drone SDK's choice of camera and storage whose media list is pulled.
package dji.v5.manager.datacenter.media;

import dji.sdk.keyvalue.value.camera.CameraStorageLocation;
import dji.sdk.keyvalue.value.common.ComponentIndexType;

public class MediaFileListDataSource {
    final ComponentIndexType index;
    final CameraStorageLocation location;

    MediaFileListDataSource(ComponentIndexType index, CameraStorageLocation location) {
        this.index = index;
        this.location = location;
    }

    public static class Builder {
        private ComponentIndexType index;
        private CameraStorageLocation location;

        public Builder setIndexType(ComponentIndexType index) {
            this.index = index;
            return this;
        }

        public Builder setLocation(CameraStorageLocation location) {
            this.location = location;
            return this;
        }

        public MediaFileListDataSource build() {
            return new MediaFileListDataSource(index, location);
        }
    }
}
