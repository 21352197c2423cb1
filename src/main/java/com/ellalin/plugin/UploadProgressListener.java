/*
 * Callback reporting upload progress as bytes written out of total bytes.
 */
package com.ellalin.plugin;

public interface UploadProgressListener {
    /**
     * 通知上传进度相关信息
     */
    void onProgress(long writtenBytes, long totalBytes);

}
