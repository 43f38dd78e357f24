// Stand-in for the drone SDK's original-file download listener.
package dji.v5.manager.datacenter.media;

import dji.v5.common.error.IDJIError;

public interface MediaFileDownloadListener {
    void onStart();

    void onProgress(long total, long current);

    void onRealtimeDataUpdate(byte[] data, long position);

    void onFinish();

    void onFailure(IDJIError error);
}
