/*
 * Stand-in for RxFFmpeg (not served): runs ffmpeg (through the FFmpegCommand stand-in) on a
 * background thread and reports to the subscriber on the main thread. Disposing the subscriber
 * stops the program.
 */
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        Handler main = new Handler(Looper.getMainLooper());
        return Flowable.create((FlowableEmitter<RxFFmpegProgress> emitter) -> {
            emitter.setCancellable(FFmpegCommand::cancel);
            FFmpegCommand.runCmd(command, new IFFmpegCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    emitter.onNext(new RxFFmpegProgress(progress, progressTime));
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    emitter.tryOnError(new RuntimeException(errorMsg));
                }

                @Override
                public void onComplete() {
                    emitter.onComplete();
                }
            });
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post));
    }
}
