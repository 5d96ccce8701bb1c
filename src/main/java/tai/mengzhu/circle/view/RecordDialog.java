/*
 * A popup with one button that toggles recording. The first tap starts MediaRecorder writing AAC
 * into an MPEG-4 file named record_<name>.m4a under App.getSavePath(). The second tap stops it,
 * posts a RecordEvent with the file's name, path, size and elapsed time, and dismisses the popup.
 * A null recorder field means no recording is running.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.dashi.yhjm.R;
import com.lxj.xpopup.core.BasePopupView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

import lib.media.picker.FileNameUtils;
import lib.media.picker.entity.MediaModel;
import tai.mengzhu.circle.App;
import tai.mengzhu.circle.entity.RecordEvent;

/**
 * Records from the microphone into App.getSavePath(). Stopping posts the recording as a
 * RecordEvent and closes the popup.
 */
public class RecordDialog extends BasePopupView {
    private MediaRecorder recorder;
    private File file;
    private long startedAt;

    public RecordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_record;
    }

    @Override
    protected void onCreate() {
        Button button = findViewById(R.id.btn_record);
        button.setOnClickListener(v -> {
            // The recorder field is the only state flag, so a failed start leaves it null and the
            // next tap tries to start again.
            if (recorder == null) {
                start();
                button.setText("停止录音");
            } else {
                stop();
            }
        });
    }

    private void start() {
        file = new File(App.getInstance().getSavePath(), "record_" + FileNameUtils.newFileName() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then encoder and output
        // file, all before prepare. A different order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        // A failed prepare releases the native recorder and clears the field, so no half-set-up
        // recorder is left for stop() to use.
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
        // elapsedRealtime is monotonic, so changing the wall clock cannot distort the duration
        // measured from here.
        startedAt = SystemClock.elapsedRealtime();
        ((TextView) findViewById(R.id.tv_record_time)).setText("录音中...");
    }

    private void stop() {
        recorder.stop();
        recorder.release();
        recorder = null;
        // The duration is wall time between the taps, not read from the file. For example,
        // stopping 3200 ms after starting gives 3200.
        int duration = (int) (SystemClock.elapsedRealtime() - startedAt);
        // file.length() is read after stop and release, when the recorder has finished writing the
        // file.
        EventBus.getDefault().post(new RecordEvent(
                new MediaModel(file.getName(), file.getAbsolutePath(), file.length(), duration, 0, 0)));
        // The popup closes only after the event has been posted.
        dismiss();
    }
}
