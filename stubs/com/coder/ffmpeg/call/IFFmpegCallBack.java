/*
 * Stand-in for FFmpegCommand (not served): what a run reports.
 */
package com.coder.ffmpeg.call;

public interface IFFmpegCallBack {
    void onStart();

    /**
     * progress in percent of the input's duration, progressTime in ms of output written.
     */
    void onProgress(int progress, long progressTime);

    void onCancel();

    void onError(int errorCode, String errorMsg);

    void onComplete();
}
