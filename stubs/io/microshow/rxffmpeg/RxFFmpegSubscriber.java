/*
 * Stand-in for RxFFmpeg (not served): receives a run's progress and its end. dispose() stops a
 * run that has not ended and reports onCancel.
 */
package io.microshow.rxffmpeg;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscription;

public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {
    private Subscription subscription;
    private boolean done;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        onError(t.getMessage());
    }

    @Override
    public void onComplete() {
        done = true;
        onFinish();
    }

    @Override
    public void dispose() {
        if (!done) {
            done = true;
            if (subscription != null) {
                subscription.cancel();
            }
            onCancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return done;
    }
}
