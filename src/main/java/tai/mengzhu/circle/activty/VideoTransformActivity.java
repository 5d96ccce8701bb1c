/*
 * Lets the user pick one video, choose a target container from a fixed list, and convert it by
 * running ffmpeg with the input path and an output file whose extension is the chosen format. The
 * click handlers drive the flow: picking fills selectedVideo and enables start, and start checks
 * free space, names outputFile and runs the conversion on workerThread. The ffmpeg callbacks post
 * progress and results back to the main thread. outputFile and targetFormat are shared by the
 * conversion, save and share steps, so save and share act on the last file started. Cancel and
 * onDestroy stop ffmpeg and interrupt the worker.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import lib.media.picker.entity.MediaModel;
import lib.media.picker.entity.PickerConfig;
import lib.media.picker.result.PickResult;
import lib.media.picker.result.contract.PickContract;
import lib.media.picker.util.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.dashi.yhjm.R;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ad.BaseActivity;

/**
 * Picks one video, converts it with FFmpeg on a worker thread with progress, and the output file
 * can then be saved to the gallery or shared.
 */
public class VideoTransformActivity extends BaseActivity {

    /**
     * Filled and wired to the click handlers below by VideoTransformActivity_ViewBinding; these
     * fields are null until that binding has run.
     */
    @BindView(R.id.topBar) QMUITopBarLayout topBar;
    @BindView(R.id.tv_select_video) TextView tvSelectVideo;
    @BindView(R.id.tv_video_info) TextView tvVideoInfo;
    @BindView(R.id.tv_target_format) TextView tvTargetFormat;
    @BindView(R.id.pb_progress) ProgressBar pbProgress;
    @BindView(R.id.tv_progress) TextView tvProgress;
    @BindView(R.id.btn_start) Button btnStart;
    @BindView(R.id.btn_cancel) Button btnCancel;
    @BindView(R.id.btn_save) Button btnSave;
    @BindView(R.id.btn_share) Button btnShare;

    /**
     * Set only by the picker callback; it stays null until a video is chosen, and onStartClick
     * refuses to start while it is null.
     */
    private MediaModel selectedVideo;
    /**
     * Lower-case extension used for the output file name and for the MimeTypeMap lookup; it
     * defaults to mp4 to match the first option.
     */
    private String targetFormat = "mp4";
    /**
     * Display labels in dialog order, so an index from the dialog maps straight to an entry here.
     */
    private List<String> formatOptions = new ArrayList<>();
    /**
     * Set each time a conversion starts, before the worker runs; save and share act on whichever
     * file this names, and only once that file exists.
     */
    private File outputFile;

    private ActivityResultLauncher<PickerConfig> videoPickerLauncher;
    /**
     * The most recent conversion thread; cancel and onDestroy check isAlive so they only act while
     * a run is in progress.
     */
    private Thread workerThread;

    private void requestStoragePermission() {
        // Asks only when the permission is not yet granted; the answer arrives in
        // onRequestPermissionsResult under request code 1001.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Checks the volume that holds the save directory, which is the same directory startConversion
     * writes its output into.
     */
    private boolean hasEnoughStorage() {
        File outputDir = new File(App.getInstance().getSavePath());
        long freeSpace = outputDir.getUsableSpace();
        // 至少需要50MB空间
        long requiredSpace = 50 * 1024 * 1024;
        // The comparison is strict, so exactly 52,428,800 bytes free is not enough.
        return freeSpace > requiredSpace;
    }

    /**
     * Picks the largest unit the value reaches and divides with integer division, so fractions are
     * dropped: 1536 gives 1 KB and 5,000,000 gives 4 MB.
     */
    private String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return size / 1024 + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            return size / (1024 * 1024) + " MB";
        } else {
            return size / (1024 * 1024 * 1024) + " GB";
        }
    }

    private String getFileExtension(String fileName) {
        // The dot must be neither first nor last: clip.MP4 gives mp4, while .hidden or clip. get
        // the fallback label.
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot > 0 && lastDot < fileName.length() - 1) {
            return fileName.substring(lastDot + 1).toLowerCase();
        }
        return "未知";
    }

    /**
     * Runs from the format dialog, where which indexes formatOptions because the dialog items were
     * built from that list in the same order.
     */
    private void onFormatSelected(DialogInterface dialog, int which) {
        // The lower-case value is reused for the output file extension and, through MimeTypeMap,
        // the MIME type; the label keeps the upper-case display text.
        targetFormat = formatOptions.get(which).toLowerCase();
        tvTargetFormat.setText(formatOptions.get(which));
        // Refreshes the info panel so that its target-format line follows the new choice.
        updateVideoInfo();
    }

    /**
     * Runs on the main thread through the handler posts in runConversion.
     */
    private void updateProgress(int progress) {
        pbProgress.setProgress(progress);
        tvProgress.setText("转换中：" + progress + "%");
    }

    private void onConversionFinished() {
        showConversionDone();
    }

    /**
     * Runs on the worker thread, where FFmpegCommand runs ffmpeg until it ends. Cancelling stops
     * ffmpeg, which then reports onCancel; a cancelled or failed run leaves no output file.
     */
    private void runConversion() {
        // Priority 8 sits between the normal 5 and the maximum 10 of Java thread priorities.
        Thread.currentThread().setPriority(8);
        // Views may be touched only on the main thread, so each callback that changes the UI posts
        // its work through this handler.
        Handler main = new Handler(Looper.getMainLooper());
        // Captured locally so the callbacks delete this run's file even if a later start replaces
        // outputFile.
        File output = outputFile;
        // ffmpeg picks the output container from the file extension, and -y overwrites any
        // existing file at that path without asking.
        String[] command = {"-i", selectedVideo.getPath(), "-y", output.getAbsolutePath()};
        FFmpegCommand.runCmd(command, new IFFmpegCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                main.post(() -> updateProgress(progress));
            }

            @Override
            public void onCancel() {
                // No UI update here, because onCancelClick already reset the views when it
                // requested the cancel.
                output.delete();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                output.delete();
                main.post(() -> {
                    showIdleState();
                    showErrorTip(topBar, "转换失败：" + errorMsg);
                });
            }

            @Override
            public void onComplete() {
                // On success outputFile keeps naming the finished file, which save and share then
                // use.
                main.post(VideoTransformActivity.this::onConversionFinished);
            }
        });
    }

    /**
     * Hides the progress views and reveals save and share; start stays disabled, as
     * startConversion left it.
     */
    private void showConversionDone() {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnCancel.setEnabled(false);
        btnSave.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);

        Toast.makeText(this, "转换完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * Used at setup, on cancel and on error; start is enabled again only when the picker returns a
     * video.
     */
    private void showIdleState() {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnStart.setEnabled(false);
        btnCancel.setEnabled(false);
        btnSave.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
    }

    private void saveToGallery(File sourceFile) {
        try {
            // 检查源文件
            if (!sourceFile.exists()) {
                Toast.makeText(this, "保存失败：文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!sourceFile.canRead()) {
                Toast.makeText(this, "保存失败：文件不可读", Toast.LENGTH_SHORT).show();
                return;
            }

            // Creates a MediaStore video row under Movies plus the app name, then copies the
            // file's bytes through the URI that insert returns.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, sourceFile.getName());
            // The type comes from the current target format, for example "video/quicktime" for
            // MOV. This can differ from the extension fixed when the conversion started.
            values.put(MediaStore.Video.Media.MIME_TYPE, targetMimeType());
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + getString(R.string.app_name));

            // insert returns null when the provider cannot create the row, and the else branch
            // reports that case.
            Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // try-with-resources closes both streams before the scan and the toast, even when
                // a copy step throws into the outer catch.
                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = getContentResolver().openOutputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Only the relative location is shown to the user, and it matches the
                // RELATIVE_PATH set above.
                String savePath = Environment.DIRECTORY_MOVIES + File.separator + getString(R.string.app_name);

                // 通知媒体扫描器更新相册
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{sourceFile.getAbsolutePath()},
                        new String[]{targetMimeType()},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // Only logs the result; the scan covers the converted file's own
                                // path in the save directory, not the copied MediaStore entry.
                                Log.i("VideoTransform", "Video saved to gallery: " + path);
                            }
                        }
                );

                Toast.makeText(this, "视频已保存到: " + savePath, Toast.LENGTH_SHORT).show();

                // 延迟结束Activity
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // After a successful save the activity closes one second later, while the
                    // toast is still showing.
                    finish();
                }, 1000);
            } else {
                Toast.makeText(this, "保存失败：无法创建媒体条目", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            // SecurityException is caught first so a missing storage permission gets its own
            // message; any other failure shows its exception message.
            e.printStackTrace();
            Toast.makeText(this, "保存失败：没有存储权限", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** The registered MIME type of the target format's extension. */
    private String targetMimeType() {
        // Returns null when MimeTypeMap has no entry for the extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(targetFormat);
    }

    private void shareVideo(File videoFile) {
        try {
            // 检查文件
            if (!videoFile.exists()) {
                Toast.makeText(this, "分享失败：文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!videoFile.canRead()) {
                Toast.makeText(this, "分享失败：文件不可读", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(targetMimeType());
            // getUriForFile needs a FileProvider declared with the package name plus .fileprovider
            // as its authority and covering the save directory; otherwise it throws, and the outer
            // catch reports it.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", videoFile));
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Shows the chooser only if some app can handle ACTION_SEND for this type.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "分享视频"));
            } else {
                Toast.makeText(this, "分享失败：没有可用的分享应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void startConversion() {
        // 检查存储空间
        if (!hasEnoughStorage()) {
            Toast.makeText(this, "存储空间不足，无法完成转换", Toast.LENGTH_SHORT).show();
            return;
        }

        btnStart.setEnabled(false);
        btnCancel.setEnabled(true);
        pbProgress.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);

        // 确定输出文件
        String outputFileName = "video_" + System.currentTimeMillis() + "." + targetFormat;
        // A millisecond timestamp keeps names distinct between runs, for example video_ followed
        // by the millis and .avi when AVI is chosen.
        outputFile = new File(App.getInstance().getSavePath(), outputFileName);

        // The worker runs runConversion, which reads the selectedVideo and outputFile set above.
        workerThread = new Thread(this::runConversion);
        workerThread.start();
    }

    private void updateVideoInfo() {
        if (selectedVideo != null) {
            File videoFile = new File(selectedVideo.getPath());
            // The size comes from the file at the picked path, and File.length reports 0, shown as
            // 0 B, when that path cannot be read as a file.
            String fileSize = formatFileSize(videoFile.length());
            // The source format is taken from the file name's extension, not probed from the
            // content.
            String format = getFileExtension(selectedVideo.getName());
            int width = selectedVideo.getWidth();
            int height = selectedVideo.getHeight();

            String info = "🎬 视频信息\n" +
                    "📄 文件名：" + selectedVideo.getName() + "\n" +
                    "💾 文件大小：" + fileSize + "\n" +
                    "🎞️ 视频格式：" + format + "\n" +
                    "📏 分辨率：" + width + "×" + height + "\n" +
                    "⏱️ 时长：" + MediaUtils.formatDuration(selectedVideo.getDuration()) + "\n" +
                    "🎯 目标格式：" + targetFormat.toUpperCase();
            tvVideoInfo.setText(info);
        } else {
            tvVideoInfo.setText("🎬 视频信息\n请选择视频文件");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_transform;
    }

    @Override
    protected void init() {
        topBar.setTitle("视频格式转换");
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // 初始化格式选项
        formatOptions.add("MP4");
        // This order is the dialog order, and MP4 comes first to match the default targetFormat.
        formatOptions.add("AVI");
        formatOptions.add("MOV");
        formatOptions.add("FLV");
        formatOptions.add("WMV");

        // 初始化ActivityResultLauncher
        videoPickerLauncher = registerForActivityResult(new PickContract(), new ActivityResultCallback<PickResult>() {
            @Override
            public void onActivityResult(PickResult result) {
                // Only the first picked item is used; a failed or empty result keeps any earlier
                // selection and start state.
                if (result.isSuccess()) {
                    List<MediaModel> selectedMedia = result.getMediaList();
                    if (selectedMedia.size() > 0) {
                        selectedVideo = selectedMedia.get(0);
                        updateVideoInfo();
                        btnStart.setEnabled(true);
                    }
                }
            }
        });

        // Views start hidden and disabled until a video is picked.
        showIdleState();
        requestStoragePermission();
    }

    @OnClick
    void onCancelClick() {
        // Acts only while a run is alive: ffmpeg is told to stop, the thread is interrupted, and
        // the UI is reset here because onCancel does not touch views.
        if (workerThread != null && workerThread.isAlive()) {
            FFmpegCommand.cancel();
            workerThread.interrupt();
            showIdleState();
            Toast.makeText(this, "转换已取消", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理工作线程
        if (workerThread != null && workerThread.isAlive()) {
            FFmpegCommand.cancel();
            workerThread.interrupt();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1001 matches requestStoragePermission, and an empty result array, as when the
        // request is interrupted, counts as a denial.
        if (requestCode == 1001 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "需要存储权限才能进行视频转换", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick
    void onSaveClick() {
        // Nothing happens before a conversion has created the file, or after a cancel or an error
        // has deleted it.
        if (outputFile != null && outputFile.exists()) {
            saveToGallery(outputFile);
        }
    }

    @OnClick
    void onSelectVideoClick() {
        PickerConfig config = new PickerConfig();
        // Restricts the picker to videos; the result arrives in the callback registered in init.
        config.setVideoOnly();
        videoPickerLauncher.launch(config);
    }

    @OnClick
    void onShareClick() {
        if (outputFile != null && outputFile.exists()) {
            shareVideo(outputFile);
        }
    }

    @OnClick
    void onStartClick() {
        // Start is already disabled until a video is picked, so this check is a second guard.
        if (selectedVideo == null) {
            Toast.makeText(this, "请先选择视频文件", Toast.LENGTH_SHORT).show();
            return;
        }
        startConversion();
    }

    @OnClick
    void onTargetFormatClick() {
        // 显示格式选择对话框
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("选择目标格式");
        // The items come from formatOptions, so the clicked index lines up with that list in
        // onFormatSelected.
        builder.setItems(formatOptions.toArray(new String[0]), (dialog, which) -> onFormatSelected(dialog, which));
        builder.show();
    }
}
