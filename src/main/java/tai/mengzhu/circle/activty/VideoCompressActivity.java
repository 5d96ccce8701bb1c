/*
 * Lets the user pick one or more videos, choose resolution, frame rate, quality and container
 * options, transcode each video with FFmpeg on a background thread, then copy the results into the
 * public Movies folder and the media library. A pick fills originalPaths and shows the option
 * panel. The compress button hands a snapshot of that list to a worker thread that calls
 * compressVideo for each path. compressVideo reads the source's metadata, derives CompressParams
 * and runs runFfmpegCompress, falling back to a fixed command and then to a plain copy. Results
 * reach compressedPaths on the UI thread, and onSaveClick passes a snapshot of them to a second
 * worker that calls saveToGallery for each file.
 */
package tai.mengzhu.circle.activty;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import lib.media.picker.entity.PickerConfig;
import lib.media.picker.result.PickResult;
import lib.media.picker.result.contract.PickContract;

import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.adapter.VideoAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Screen that drives the pick, compress and save steps. The selected* strings hold the current
 * option choices, which are set from button text and read by computeCompressParams and
 * compressVideo as each file starts, so a choice changed during a batch affects the files not yet
 * begun.
 */
public class VideoCompressActivity extends BaseActivity {

    @BindView(R.id.rv_original_videos)
    RecyclerView rvOriginalVideos;

    @BindView(R.id.rv_compressed_videos)
    RecyclerView rvCompressedVideos;

    @BindView(R.id.tv_select_video)
    TextView tvSelectVideo;


    @BindView(R.id.tv_compress)
    TextView tvCompress;

    @BindView(R.id.tv_save)
    TextView tvSave;

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    @BindView(R.id.ll_compress_options)
    LinearLayout llCompressOptions;

    @BindView(R.id.pb_compress)
    ProgressBar pbCompress;

    @BindView(R.id.tv_compress_progress)
    TextView tvCompressProgress;

    /**
     * Registered in init with PickContract; every result it delivers goes to onVideosPicked.
     */
    private ActivityResultLauncher<PickerConfig> pickerLauncher;

    /**
     * Paths of the last successful pick, in picker order. This same list instance is given to
     * originalAdapter, and onVideosPicked clears and refills it in place rather than replacing it.
     */
    private List<String> originalPaths = new ArrayList<>();
    /**
     * Absolute paths of compressed files accepted by onCompressClick, and the list given to
     * compressedAdapter. It is cleared and refilled only on the UI thread, and onSaveClick saves
     * from a snapshot of it.
     */
    private List<String> compressedPaths = new ArrayList<>();
    private VideoAdapter originalAdapter;
    private VideoAdapter compressedAdapter;
    /**
     * Result of the last single-file compression, written on the worker thread and read in the
     * runnable posted afterwards; the batch branch sets it to the first result.
     */
    private File compressedFile;


    /**
     * First path of the last pick. It stays null until a pick succeeds, and onCompressButtonClick
     * checks it before starting.
     */
    private String firstVideoPath;
    private boolean isBatch = false;

    /**
     * Byte length of the last single-file result, recorded when that result is published.
     */
    private long compressedSize;

    /**
     * Each default must match a case label in applySelectedOptions, or no button in that group
     * looks selected at start.
     */
    private String selectedResolution = "720p";  // 默认选中720p
    private String selectedBitrate = "中";      // 默认选中中等码率
    private String selectedFps = "30fps";         // 默认选中30fps
    private String selectedQuality = "中";       // 默认选中中等画质
    private String selectedFormat = "MP4";             // 默认选中MP4格式

    // 存储所有选项按钮的引用

    @BindView(R.id.tv_res_1080p)
    TextView tvRes1080p;
    @BindView(R.id.tv_res_720p)
    TextView tvRes720p;
    @BindView(R.id.tv_res_480p)
    TextView tvRes480p;

    @BindView(R.id.tv_bitrate_high)
    TextView tvBitrateHigh;
    @BindView(R.id.tv_bitrate_medium)
    TextView tvBitrateMedium;
    @BindView(R.id.tv_bitrate_low)
    TextView tvBitrateLow;

    @BindView(R.id.tv_fps_24)
    TextView tvFps24;
    @BindView(R.id.tv_fps_30)
    TextView tvFps30;

    @BindView(R.id.tv_quality_high)
    TextView tvQualityHigh;
    @BindView(R.id.tv_quality_medium)
    TextView tvQualityMedium;
    @BindView(R.id.tv_quality_low)
    TextView tvQualityLow;

    @BindView(R.id.tv_format_mp4)
    TextView tvFormatMp4;
    @BindView(R.id.tv_format_avi)
    TextView tvFormatAvi;

    /**
     * Loading dialog for the compression in progress. Each run replaces it, and whichever UI
     * runnable ends that run dismisses it.
     */
    private QMUITipDialog progressDialog;


    @Override
    protected int getLayoutId() {
        // Layout for this screen; every @BindView id above must exist in it for ButterKnife
        // binding to succeed.
        return R.layout.activity_video_compress;
    }


    /**
     * Redraws each option group from its selected* field. Each group is first reset to the
     * outlined style, then the button whose case matches the field gets the primary background and
     * white text. A value that matches no case leaves the whole group outlined. init calls this so
     * the defaults appear selected.
     */
    private void applySelectedOptions() {

        resetResolutionButtons();

        switch (selectedResolution) {
            case "1080p":
                tvRes1080p.setBackgroundResource(R.drawable.bg_button_primary);
                tvRes1080p.setTextColor(getResources().getColor(R.color.white));
                break;
            case "720p":
                tvRes720p.setBackgroundResource(R.drawable.bg_button_primary);
                tvRes720p.setTextColor(getResources().getColor(R.color.white));
                break;
            case "480p":
                tvRes480p.setBackgroundResource(R.drawable.bg_button_primary);
                tvRes480p.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        resetBitrateButtons();

        switch (selectedBitrate) {
            case "高":
                tvBitrateHigh.setBackgroundResource(R.drawable.bg_button_primary);
                tvBitrateHigh.setTextColor(getResources().getColor(R.color.white));
                break;
            case "中":
                tvBitrateMedium.setBackgroundResource(R.drawable.bg_button_primary);
                tvBitrateMedium.setTextColor(getResources().getColor(R.color.white));
                break;
            case "低":
                tvBitrateLow.setBackgroundResource(R.drawable.bg_button_primary);
                tvBitrateLow.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        resetFpsButtons();

        switch (selectedFps) {
            case "24fps":
                tvFps24.setBackgroundResource(R.drawable.bg_button_primary);
                tvFps24.setTextColor(getResources().getColor(R.color.white));
                break;
            case "30fps":
                tvFps30.setBackgroundResource(R.drawable.bg_button_primary);
                tvFps30.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        resetQualityButtons();
        switch (selectedQuality) {
            case "高":
                tvQualityHigh.setBackgroundResource(R.drawable.bg_button_primary);
                tvQualityHigh.setTextColor(getResources().getColor(R.color.white));
                break;
            case "中":
                tvQualityMedium.setBackgroundResource(R.drawable.bg_button_primary);
                tvQualityMedium.setTextColor(getResources().getColor(R.color.white));
                break;
            case "低":
                tvQualityLow.setBackgroundResource(R.drawable.bg_button_primary);
                tvQualityLow.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        resetFormatButtons();
        switch (selectedFormat) {
            case "MP4":
                tvFormatMp4.setBackgroundResource(R.drawable.bg_button_primary);
                tvFormatMp4.setTextColor(getResources().getColor(R.color.white));
                break;
            case "AVI":
                tvFormatAvi.setBackgroundResource(R.drawable.bg_button_primary);
                tvFormatAvi.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Shows a tip with the given QMUI icon type and hides it after 1000 ms. The Handler binds to
     * the calling thread's looper, and every caller in this class runs on the UI thread, so the
     * dismiss also runs there.
     */
    private void showTimedDialog(int type, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(type);
        builder.setTipWord(message);
        QMUITipDialog tipDialog = builder.create();
        tipDialog.show();
        new Handler().postDelayed(() -> {
            // Skips the dismiss once the activity is finishing or the dialog is no longer showing.
            if (!isFinishing() && tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }, 1000);
    }


    @Override
    protected void init() {

        topbar.setTitle("视频压缩");
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(v -> finish());

        // androidx requires this registration before the activity reaches STARTED; the same
        // launcher is reused by every tap on the select button.
        pickerLauncher = registerForActivityResult(new PickContract(), this::onVideosPicked);

        initVideoLists();

        rvCompressedVideos.setVisibility(View.GONE);

        tvSave.setVisibility(View.GONE);

        pbCompress.setVisibility(View.GONE);

        tvCompressProgress.setVisibility(View.GONE);

        llCompressOptions.setVisibility(View.GONE);

        applySelectedOptions();
    }

    @OnClick
    void onSelectVideoClick() {
        // Builds a fresh config on every tap, so earlier picker settings never carry over; up to
        // 10 items may be chosen.
        PickerConfig config = new PickerConfig();
        config.applyDefaults();
        config.setMaxCount(10);  // 允许多选
        config.setMediaType(1);
        config.setSelectMode(1);
        pickerLauncher.launch(config);
    }

    @OnClick
    void onCompressButtonClick() {
        // Only onVideosPicked sets firstVideoPath, so this check blocks compression until a pick
        // has succeeded; onCompressClick then checks the list itself.
        if (firstVideoPath == null) {

            showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "请先选择视频");
            return;
        }

        onCompressClick();
    }

    @OnClick
    void onSaveClick() {
        // Saves every compressed file to the public gallery. When at least one save succeeds, it
        // shows the count and closes the screen one second later.
        if (compressedPaths == null || compressedPaths.isEmpty()) {

            showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "请先压缩视频");
            return;
        }


        // Copies and scanner waits take seconds per file, so saving runs on its own thread, one
        // file after another, over a copy of the list, which a new compression refills. Save stays
        // disabled meanwhile, so a second tap cannot copy the same files again.
        List<String> paths = new ArrayList<>(compressedPaths);
        tvSave.setEnabled(false);
        new Thread(() -> {
            int successCount = 0;
            for (String path : paths) {
                File videoFile = new File(path);
                // Files deleted since compression are skipped.
                if (videoFile.exists() && saveToGallery(videoFile)) {
                    successCount++;
                }
            }

            // Copied into an effectively final local so the UI lambda can capture the count.
            int saved = successCount;
            runOnUiThread(() -> {
                // A screen left meanwhile can show no tip.
                if (isDestroyed()) {
                    return;
                }
                // On partial success the count covers only the files that were saved;
                // saveToGallery logs each failure.
                if (saved > 0) {
                    showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, "共保存 " + saved + " 个视频到相册");

                    // The delay matches the 1000 ms tip, so the success message is visible before
                    // the screen closes.
                    new Handler().postDelayed(() -> {
                        finish();
                    }, 1000);
                } else {
                    showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "保存失败");
                    // Save is re-enabled only when every file failed, which allows a retry; after
                    // a success the screen is about to close.
                    tvSave.setEnabled(true);
                }
            });
        }).start();
    }

    /**
     * Returns all three resolution buttons to the outlined, black-text state; callers then
     * highlight one.
     */
    private void resetResolutionButtons() {
        tvRes1080p.setBackgroundResource(R.drawable.bg_button_outline);
        tvRes1080p.setTextColor(getResources().getColor(R.color.black));
        tvRes720p.setBackgroundResource(R.drawable.bg_button_outline);
        tvRes720p.setTextColor(getResources().getColor(R.color.black));
        tvRes480p.setBackgroundResource(R.drawable.bg_button_outline);
        tvRes480p.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Same reset for the three bitrate buttons.
     */
    private void resetBitrateButtons() {
        tvBitrateHigh.setBackgroundResource(R.drawable.bg_button_outline);
        tvBitrateHigh.setTextColor(getResources().getColor(R.color.black));
        tvBitrateMedium.setBackgroundResource(R.drawable.bg_button_outline);
        tvBitrateMedium.setTextColor(getResources().getColor(R.color.black));
        tvBitrateLow.setBackgroundResource(R.drawable.bg_button_outline);
        tvBitrateLow.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Same reset for the two frame-rate buttons.
     */
    private void resetFpsButtons() {
        tvFps24.setBackgroundResource(R.drawable.bg_button_outline);
        tvFps24.setTextColor(getResources().getColor(R.color.black));
        tvFps30.setBackgroundResource(R.drawable.bg_button_outline);
        tvFps30.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Same reset for the three quality buttons.
     */
    private void resetQualityButtons() {
        tvQualityHigh.setBackgroundResource(R.drawable.bg_button_outline);
        tvQualityHigh.setTextColor(getResources().getColor(R.color.black));
        tvQualityMedium.setBackgroundResource(R.drawable.bg_button_outline);
        tvQualityMedium.setTextColor(getResources().getColor(R.color.black));
        tvQualityLow.setBackgroundResource(R.drawable.bg_button_outline);
        tvQualityLow.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Same reset for the two format buttons.
     */
    private void resetFormatButtons() {
        tvFormatMp4.setBackgroundResource(R.drawable.bg_button_outline);
        tvFormatMp4.setTextColor(getResources().getColor(R.color.black));
        tvFormatAvi.setBackgroundResource(R.drawable.bg_button_outline);
        tvFormatAvi.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Starts a compression run over a snapshot of originalPaths. It shows a loading dialog and the
     * progress bar, then a worker thread calls compressVideo for each path. With more than one
     * path, the batch branch also checks each result with isValidVideo; with a single path, any
     * non-null result is accepted. Both branches finish on the UI thread: they dismiss the dialog,
     * hide the progress views and publish compressedPaths.
     */
    private void onCompressClick() {
        if (originalPaths == null || originalPaths.isEmpty()) {
            showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "请先选择视频");
            return;
        }

        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(VideoCompressActivity.this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord("正在压缩...");

        progressDialog = builder.create();
        progressDialog.show();


        pbCompress.setVisibility(View.VISIBLE);
        tvCompressProgress.setVisibility(View.VISIBLE);
        // The bar keeps its last value between runs, so every run starts it again at zero.
        pbCompress.setProgress(0);
        tvCompressProgress.setText("压缩进度: 0%");

        // A copy, since a new pick refills originalPaths on the UI thread while the worker runs.
        List<String> videos = new ArrayList<>(originalPaths);
        // Decided from the snapshot rather than isBatch, so the branch always matches the list the
        // worker processes.
        boolean batch = videos.size() > 1;

        new Thread(() -> {
            if (batch) {
                //批量处理
                List<File> results = new ArrayList<>();
                int total = videos.size();
                int current = 0;

                // Files are compressed one after another; a failure in one is logged and the loop
                // moves on to the next.
                for (String videoPath : videos) {
                    current++;
                    int finalCurrent = current;
                    try {
                        runOnUiThread(() -> {
                            // Shows the file's position first; the percentage text replaces it
                            // once FFmpeg reports progress.
                            tvCompressProgress.setText("处理视频 " + finalCurrent + "/" + total + "...");
                        });

                        File compressedFile = compressVideo(videoPath, new ProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                // Maps one file's 0-100 progress onto its share of the whole bar,
                                // using integer division. Example with total 3, on file 2 at 50%:
                                // (2-1)*100/3 = 33, plus 50/3 = 16, gives 49%. On file 3 at 100%
                                // it gives 66 + 33 = 99, so rounding can leave the bar just short
                                // of 100.
                                int totalProgress = (finalCurrent - 1) * 100 / total + progress / total;
                                runOnUiThread(() -> {
                                    pbCompress.setProgress(totalProgress);
                                    tvCompressProgress.setText("压缩进度: " + totalProgress + "%");
                                });
                            }
                        });
                        // A null result means compressVideo gave up, including after both
                        // fallbacks.
                        if (compressedFile != null) {
                            results.add(compressedFile);
                        }
                    } catch (Exception e) {
                        Log.e("VideoCompressActivity", "Error compressing video: " + videoPath, e);
                    }
                }

                runOnUiThread(() -> {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The progress views are hidden before any result is shown, whether or not a
                    // file succeeded.
                    pbCompress.setVisibility(View.GONE);
                    tvCompressProgress.setVisibility(View.GONE);

                    // An empty list means every file returned null.
                    if (results != null && !results.isEmpty()) {
                        // 清空之前的压缩视频列表
                        compressedPaths.clear();

                        // Counts files that exist, are non-empty and pass isValidVideo; only those
                        // reach compressedPaths and the save step.
                        int successCount = 0;
                        for (File file : results) {
                            if (file != null && file.exists() && file.length() > 0) {
                                // 验证视频文件有效性
                                if (isValidVideo(file)) {
                                    compressedPaths.add(file.getAbsolutePath());
                                    successCount++;
                                    Log.i("VideoCompressActivity", "Valid compressed file: " + file.getAbsolutePath() + ", size: " + file.length() + " bytes");
                                } else {
                                    Log.e("VideoCompressActivity", "Invalid video file: " + file.getAbsolutePath());
                                }
                            } else {
                                Log.e("VideoCompressActivity", "Invalid compressed file: " + (file != null ? file.getAbsolutePath() : "null"));
                            }
                        }
                        if (successCount > 0) {
                            // Refreshes the compressed list from the accepted paths, then shows it
                            // together with the save button.
                            compressedAdapter.setVideos(compressedPaths);
                            rvCompressedVideos.setVisibility(View.VISIBLE);

                            tvSave.setVisibility(View.VISIBLE);

                            compressedFile = results.get(0);
                            showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, "批量压缩完成，共压缩 " + successCount + " 个视频，请点击保存按钮保存到相册");
                        } else {
                            showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "批量压缩失败，没有生成有效的压缩文件");
                        }
                    } else {
                        showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "批量压缩失败");
                    }
                });
            } else {
                //单个处理
                String videoPath = videos.get(0);
                try {
                    compressedFile = compressVideo(videoPath, new ProgressListener() {
                        @Override
                        public void onProgress(final int progress) {
                            runOnUiThread(() -> {
                                // The FFmpeg percentage is shown as it is, with none of the batch
                                // scaling.
                                pbCompress.setProgress(progress);
                                tvCompressProgress.setText("压缩进度: " + progress + "%");
                            });
                        }
                    });

                    // Every view update is posted, because this code runs on the worker thread.
                    runOnUiThread(() -> {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        pbCompress.setVisibility(View.GONE);
                        tvCompressProgress.setVisibility(View.GONE);

                        // A non-null result is listed as it is; only the batch branch also runs
                        // isValidVideo.
                        if (compressedFile != null) {
                            compressedSize = compressedFile.length();

                            // Cleared first, so this run's result replaces the previous run's
                            // results instead of adding to them.
                            compressedPaths.clear();
                            compressedPaths.add(compressedFile.getAbsolutePath());

                            compressedAdapter.setVideos(compressedPaths);
                            rvCompressedVideos.setVisibility(View.VISIBLE);

                            tvSave.setVisibility(View.VISIBLE);

                            showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, "压缩成功，请点击保存按钮保存到相册");
                        } else {
                            showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "压缩失败");
                        }
                    });
                } catch (Exception e) {
                    Log.e("VideoCompressActivity", "Error compressing video", e);
                    // Any exception in this branch resets the UI the same way a null result does,
                    // with the same failure tip.
                    runOnUiThread(() -> {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        pbCompress.setVisibility(View.GONE);
                        tvCompressProgress.setVisibility(View.GONE);

                        showTimedDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "压缩失败");
                    });
                }
            }
        }).start();
    }

    /**
     * Receives a 0-100 percentage from runFfmpegCompress's FFmpeg callback. The implementations in
     * this class pass their view updates to runOnUiThread.
     */
    private interface ProgressListener {
        void onProgress(final int progress);
    }

    /**
     * Target settings for one transcode: width and height in pixels, both bitrates in kilobits per
     * second (runFfmpegCompress appends "k" to them), and frames per second.
     */
    private static class CompressParams {
        int width;
        int height;
        int videoBitrate;
        int frameRate;
        int audioBitrate;
    }

    private void initOriginalList() {
        // Builds the horizontal list of picked videos; the adapter receives originalPaths itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvOriginalVideos.setLayoutManager(layoutManager);

        rvOriginalVideos.setHasFixedSize(true);
        rvOriginalVideos.setItemViewCacheSize(10);
        rvOriginalVideos.setDrawingCacheEnabled(true);
        rvOriginalVideos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager.setInitialPrefetchItemCount(4);

        // 根据滚动状态切换Glide的图片请求
        rvOriginalVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pauses Glide loads while the list is dragged or settling and resumes them once
                // it stops, so thumbnails load only when the list is at rest. Glide.with(activity)
                // controls every request tied to this activity, so scrolling either list pauses
                // both lists' loads.
                RequestManager requestManager = Glide.with(VideoCompressActivity.this);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestManager.resumeRequests();
                } else {
                    requestManager.pauseRequests();
                }
            }
        });

        originalAdapter = new VideoAdapter(this, originalPaths, new VideoAdapter.OnVideoCheckListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {

            }
        });
        rvOriginalVideos.setAdapter(originalAdapter);
    }

    private void initCompressedList() {
        // Same setup as initOriginalList, for the result list bound to compressedPaths.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvCompressedVideos.setLayoutManager(layoutManager);

        rvCompressedVideos.setHasFixedSize(true);
        rvCompressedVideos.setItemViewCacheSize(10);
        rvCompressedVideos.setDrawingCacheEnabled(true);
        rvCompressedVideos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager.setInitialPrefetchItemCount(4);

        rvCompressedVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RequestManager requestManager = Glide.with(VideoCompressActivity.this);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestManager.resumeRequests();
                } else {
                    requestManager.pauseRequests();
                }
            }
        });

        compressedAdapter = new VideoAdapter(this, compressedPaths, new VideoAdapter.OnVideoCheckListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {

            }
        });
        rvCompressedVideos.setAdapter(compressedAdapter);
    }

    private void initVideoLists() {
        // Both adapters must exist before onVideosPicked or a compression result calls setVideos
        // on them.
        initOriginalList();
        initCompressedList();
    }

    @OnClick
    void onResolutionClick(TextView textView) {
        // The stored value is the button's own text, so it must equal a case label in
        // computeCompressParams to pick that size. Any other text takes the default branch there,
        // which picks a size from the source's dimensions.
        resetResolutionButtons();

        textView.setBackgroundResource(R.drawable.bg_button_primary);
        textView.setTextColor(getResources().getColor(R.color.white));

        selectedResolution = textView.getText().toString();
    }

    @OnClick
    void onBitrateClick(TextView textView) {
        // Same pattern as onResolutionClick, for the bitrate group.
        resetBitrateButtons();

        textView.setBackgroundResource(R.drawable.bg_button_primary);
        textView.setTextColor(getResources().getColor(R.color.white));

        selectedBitrate = textView.getText().toString();
    }

    @OnClick
    void onFramerateClick(TextView textView) {
        // Any text other than "24fps" maps to 30 fps in computeCompressParams.
        resetFpsButtons();

        textView.setBackgroundResource(R.drawable.bg_button_primary);
        textView.setTextColor(getResources().getColor(R.color.white));

        selectedFps = textView.getText().toString();
    }

    @OnClick
    void onQualityClick(TextView textView) {
        // Quality sets both the base video bitrate and the audio bitrate in computeCompressParams.
        resetQualityButtons();

        textView.setBackgroundResource(R.drawable.bg_button_primary);
        textView.setTextColor(getResources().getColor(R.color.white));

        selectedQuality = textView.getText().toString();
    }

    @OnClick
    void onFormatClick(TextView textView) {
        // compressVideo lowercases this text and compares it with "mp4"; any other text produces
        // an .avi file name.
        resetFormatButtons();

        textView.setBackgroundResource(R.drawable.bg_button_primary);
        textView.setTextColor(getResources().getColor(R.color.white));

        selectedFormat = textView.getText().toString();
    }

    private CompressParams computeCompressParams(int srcWidth, int srcHeight, long durationMs) {
        // Turns the current option fields into FFmpeg targets. The size comes from
        // selectedResolution, or from the source when the label is unknown. Video bitrate is a
        // quality-based figure scaled by the target width, and frame rate and audio bitrate come
        // from the fps and quality fields.
        CompressParams params = new CompressParams();

        switch (selectedResolution) {
            case "1080p":
                params.width = 1920;
                params.height = 1080;
                break;
            case "720p":
                params.width = 1280;
                params.height = 720;
                break;
            case "480p":
                params.width = 854;
                params.height = 480;
                break;
            default:
                // Sizing by source for an unknown label: a source within 1280x720 gets 854x480,
                // one within 1920x1080 gets 1280x720, and anything larger gets 1920x1080. Example:
                // a 1920x1080 source fails the inner test and gets 1280x720, while a portrait
                // 1080x1920 source exceeds 1080 in height and gets 1920x1080.
                if (srcWidth <= 1920 && srcHeight <= 1080) {
                    if (srcWidth <= 1280 && srcHeight <= 720) {
                        params.width = 854;
                        params.height = 480;
                    } else {
                        params.width = 1280;
                        params.height = 720;
                    }
                } else {
                    params.width = 1920;
                    params.height = 1080;
                }
                break;
        }

        int baseVideoBitrate;

        switch (selectedQuality) {
            case "高":
                baseVideoBitrate = 2500;
                break;
            case "中":
                baseVideoBitrate = 1500;
                break;
            case "低":
                baseVideoBitrate = 800;
                break;
            default:
                baseVideoBitrate = 1500;
                break;
        }

        // Scales the base by width tier: a width of 1920 or more doubles it, 1280 or more keeps
        // it, and anything narrower halves it. Example: quality 中 gives 1500, which stays 1500
        // kbps at 720p and becomes 750 at 480p; quality 高 at 1080p reaches 5000.
        if (params.width >= 1920) {
            params.videoBitrate = baseVideoBitrate * 2;
        } else if (params.width >= 1280) {
            params.videoBitrate = baseVideoBitrate;
        } else {
            params.videoBitrate = baseVideoBitrate / 2;
        }

        switch (selectedFps) {
            case "24fps":
                params.frameRate = 24;
                break;
            // Unknown labels fall through to 30 fps along with "30fps".
            case "30fps":
            default:
                params.frameRate = 30;
                break;
        }

        // Audio follows quality too, at 128, 96 or 64 kbps, with 96 for an unknown label.
        switch (selectedQuality) {
            case "高":
                params.audioBitrate = 128;
                break;
            case "中":
                params.audioBitrate = 96;
                break;
            case "低":
                params.audioBitrate = 64;
                break;
            default:
                params.audioBitrate = 96;
                break;
        }

        Log.i("VideoCompressActivity", "Calculated compression params: " +
                "resolution=" + params.width + "x" + params.height + ", " +
                "bitrate=" + params.videoBitrate + "kbps, " +
                "framerate=" + params.frameRate + ", " +
                "audioBitrate=" + params.audioBitrate + "kbps");

        return params;
    }

    private File compressVideo(String inputPath, final ProgressListener progressListener) {
        // Compresses one file and returns the output, or null. An exception, a false result, or a
        // missing or empty output sends the same output path to fallbackCompress. Any error before
        // the main command, such as a missing metadata key, returns null without trying a
        // fallback. It blocks for the whole transcode and is called only from the worker thread.
        try {
            File outputDir = getOutputDirectory();
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            // The millisecond timestamp names the file, so files compressed in different
            // milliseconds get different names.
            String fileName = "compressed_" + System.currentTimeMillis();
            // Any selectedFormat other than mp4, in any letter case, yields the .avi extension.
            String extension = "mp4".equals(selectedFormat.toLowerCase()) ? ".mp4" : ".avi";
            fileName += extension;

            File outputFile = new File(outputDir, fileName);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int srcWidth;
            int srcHeight;
            long duration;
            try {
                retriever.setDataSource(inputPath);
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // extractMetadata returns null for a missing key; parseInt then throws, and the
                // outer catch returns null.
                srcWidth = Integer.parseInt(w);
                srcHeight = Integer.parseInt(h);
                duration = Long.parseLong(durationStr);
            } finally {
                // Released on every path, including a failed setDataSource or parse.
                retriever.release();
            }

            CompressParams params = computeCompressParams(srcWidth, srcHeight, duration);

            Log.i("VideoCompressActivity", "Compressing video: " + inputPath);
            Log.i("VideoCompressActivity", "Input: " + inputPath);
            Log.i("VideoCompressActivity", "Output: " + outputFile.getAbsolutePath());

            boolean success = false;
            try {
                success = runFfmpegCompress(inputPath, outputFile.getAbsolutePath(), params, progressListener);
            } catch (Exception e) {
                Log.e("VideoCompressActivity", "Error compressing with MobileFFmpeg", e);
                // 改用备选压缩方案
                return fallbackCompress(inputPath, outputFile);
            }

            // A true result alone is not enough: the output must also exist and be non-empty
            // before it is returned.
            if (!success || !outputFile.exists() || outputFile.length() == 0) {
                Log.e("VideoCompressActivity", "MobileFFmpeg compression failed, using fallback");
                return fallbackCompress(inputPath, outputFile);
            }

            Log.i("VideoCompressActivity", "Final compressed file size: " + outputFile.length() + " bytes");

            return outputFile;
        } catch (Exception e) {
            Log.e("VideoCompressActivity", "Error compressing video", e);
            return null;
        }
    }

    /**
     * 使用固定参数的FFmpeg命令作为备选压缩方案，失败时直接复制原文件
     */
    private File fallbackCompress(String inputPath, File outputFile) {
        // Second attempt with fixed settings of 1280x720, 1000 kbps video, 30 fps and 96 kbps AAC,
        // whatever the option fields say. It blocks for up to 10 minutes and returns outputFile on
        // success; otherwise it copies the source to outputFile unchanged. Progress is only logged
        // here, so the on-screen bar stops moving during this step.
        try {
            Log.i("VideoCompressActivity", "Using fallback compression");

            // 使用固定参数的转码命令
            String[] command = {
                "-i", inputPath,
                "-c:v", "libx264",
                "-preset", "medium",
                "-b:v", "1000k",
                "-s", "1280x720",
                "-r", "30",
                "-c:a", "aac",
                "-b:a", "96k",
                "-strict", "-2",
                "-movflags", "faststart",
                "-y", outputFile.getAbsolutePath()
            };

            StringBuilder sb = new StringBuilder();
            for (String s : command) {
                sb.append(s).append(" ");
            }
            Log.i("VideoCompressActivity", "Fallback FFmpeg command: " + sb);

            // The callback signals through the latch. Because countDown happens-before await
            // returns, the value the callback wrote to success[0] is visible to this thread.
            CountDownLatch latch = new CountDownLatch(1);
            boolean[] success = {false};

            FFmpegCommand.runCmd(command, new IFFmpegCallBack() {
                @Override
                public void onStart() {
                    Log.i("VideoCompressActivity", "Fallback compression started");
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    Log.i("VideoCompressActivity", "Fallback compression progress: " + progress + "%");
                }

                @Override
                public void onCancel() {
                    Log.e("VideoCompressActivity", "Fallback compression cancelled");
                    success[0] = false;
                    latch.countDown();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("VideoCompressActivity", "Fallback compression failed with error code: " + errorCode);
                    Log.e("VideoCompressActivity", "Error message: " + errorMsg);
                    success[0] = false;
                    latch.countDown();
                }

                @Override
                public void onComplete() {
                    Log.i("VideoCompressActivity", "Fallback compression completed successfully");
                    success[0] = true;
                    latch.countDown();
                }
            });

            // On timeout the running command is cancelled, and the copy step below still runs.
            if (!latch.await(10, TimeUnit.MINUTES)) {
                Log.e("VideoCompressActivity", "Fallback compression timed out");
                FFmpegCommand.cancel();
                success[0] = false;
            }

            if (success[0]) {
                return outputFile;
            } else {
                Log.e("VideoCompressActivity", "Fallback compression failed");
                // 最后的备选方案：直接复制文件 (a failed copy returns null, as any error here does)
                return copyFile(new File(inputPath), outputFile) ? outputFile : null;
            }
        } catch (Exception e) {
            Log.e("VideoCompressActivity", "Error in fallback compression", e);
            return null;
        }
    }

    /**
     * Runs the main transcode and blocks until FFmpeg reports completion, an error or a cancel, or
     * until 30 minutes pass. It returns true only after onComplete, and forwards progress to the
     * listener as FFmpeg reports it.
     */
    private boolean runFfmpegCompress(String inputPath, String outputPath, CompressParams params, final ProgressListener progressListener) {
        try {
            File outputDir = new File(outputPath).getParentFile();
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            Log.i("VideoCompressActivity", "Starting FFmpeg compression");
            Log.i("VideoCompressActivity", "Input: " + inputPath);
            Log.i("VideoCompressActivity", "Output: " + outputPath);
            Log.i("VideoCompressActivity", "Target resolution: " + params.width + "x" + params.height);
            Log.i("VideoCompressActivity", "Target bitrate: " + params.videoBitrate + "kbps");
            Log.i("VideoCompressActivity", "Target framerate: " + params.frameRate);

            // H.264 video at the derived size, bitrate and frame rate, with AAC audio. faststart
            // moves the index to the front of the file, yuv420p keeps a widely playable pixel
            // format, and -y overwrites any existing file at outputPath.
            String[] command = new String[]{
                "-i", inputPath,
                "-c:v", "libx264",
                "-preset", "medium",
                "-b:v", params.videoBitrate + "k",
                "-s", params.width + "x" + params.height,
                "-r", String.valueOf(params.frameRate),
                "-c:a", "aac",
                "-b:a", params.audioBitrate + "k",
                "-strict", "-2",
                "-movflags", "faststart",
                "-f", "mp4",
                "-pix_fmt", "yuv420p",
                "-y", outputPath
            };

            StringBuilder cmdBuilder = new StringBuilder();
            for (String cmd : command) {
                cmdBuilder.append(cmd).append(" ");
            }
            Log.i("VideoCompressActivity", "FFmpeg command: " + cmdBuilder);

            // One-shot latch released by onCancel, onError or onComplete; success[0] stays false
            // unless onComplete ran.
            CountDownLatch latch = new CountDownLatch(1);
            boolean[] success = {false};

            FFmpegCommand.runCmd(command, new IFFmpegCallBack() {
                @Override
                public void onStart() {
                    Log.i("VideoCompressActivity", "FFmpeg compression started");
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    // Called from FFmpeg's callback; the listener must move any view work to the
                    // UI thread itself.
                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                    Log.i("VideoCompressActivity", "Compression progress: " + progress + "%");
                }

                @Override
                public void onCancel() {
                    Log.e("VideoCompressActivity", "FFmpeg compression cancelled");
                    success[0] = false;
                    latch.countDown();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("VideoCompressActivity", "FFmpeg compression failed with error code: " + errorCode);
                    Log.e("VideoCompressActivity", "Error message: " + errorMsg);
                    success[0] = false;
                    latch.countDown();
                }

                @Override
                public void onComplete() {
                    Log.i("VideoCompressActivity", "FFmpeg compression completed successfully");
                    success[0] = true;
                    latch.countDown();
                }
            });

            // A timeout cancels the command and reports failure, which makes compressVideo try the
            // fallback.
            if (!latch.await(30, TimeUnit.MINUTES)) {
                Log.e("VideoCompressActivity", "FFmpeg compression timed out");
                FFmpegCommand.cancel();
                return false;
            }

            Log.i("VideoCompressActivity", "FFmpeg compression completed");
            return success[0];
        } catch (Exception e) {
            Log.e("VideoCompressActivity", "Error in FFmpeg compression", e);
            return false;
        }
    }


    private File getOutputDirectory() {
        // A fixed subfolder of the app-specific Movies directory, created if absent. Writing there
        // needs no storage permission, and every compressed output lands in it.
        File appDir = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "压缩视频");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        Log.i("VideoCompressActivity", "Output directory: " + appDir.getAbsolutePath());
        return appDir;
    }

    /**
     * Accepts a file only if it is at least 1024 bytes, ends in .mp4 or .avi, and has a positive
     * duration in its metadata. Example: a 900-byte output is rejected before any metadata read,
     * while a 5 MB .mp4 reporting 12000 ms passes. Each failure is logged and returns false rather
     * than throwing.
     */
    private boolean isValidVideo(File videoFile) {
        try {
            if (videoFile.length() < 1024) { // 最小1KB
                Log.e("VideoCompressActivity", "Video file too small: " + videoFile.length() + " bytes");
                return false;
            }

            String fileName = videoFile.getName().toLowerCase();
            if (!fileName.endsWith(".mp4") && !fileName.endsWith(".avi")) {
                Log.e("VideoCompressActivity", "Invalid video file extension: " + fileName);
                return false;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile.getAbsolutePath());
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (durationStr != null) {
                    // A non-numeric duration makes parseLong throw, and the catch below treats
                    // that as a failed read.
                    long duration = Long.parseLong(durationStr);
                    if (duration > 0) {
                        Log.i("VideoCompressActivity", "Video duration: " + duration + " ms");
                        return true;
                    } else {
                        Log.e("VideoCompressActivity", "Invalid video duration: " + durationStr);
                        return false;
                    }
                } else {
                    Log.e("VideoCompressActivity", "Cannot get video duration");
                    return false;
                }
            } catch (Exception e) {
                Log.e("VideoCompressActivity", "Error reading video metadata: " + e.getMessage());
                return false;
            } finally {
                // Released whether the read succeeded, failed or returned early.
                retriever.release();
            }
        } catch (Exception e) {
            Log.e("VideoCompressActivity", "Error validating video file: " + e.getMessage());
            return false;
        }
    }


    /**
     * Registers a file with the media library. It first asks MediaScannerConnection to scan the
     * path as video/mp4 and waits up to 5 s for the callback, where a non-null URI counts as
     * success. Otherwise it inserts a row directly with the file's path, name, size and dates. It
     * returns false if the file cannot be made readable or the insert returns no URI.
     */
    private boolean addToMediaStore(File videoFile) {
        try {
            ContentValues values = new ContentValues();

            Log.i("VideoCompressActivity", "Adding video to media store: " + videoFile.getAbsolutePath());
            Log.i("VideoCompressActivity", "File size: " + videoFile.length() + " bytes");

            if (!videoFile.canRead()) {
                Log.e("VideoCompressActivity", "Video file is not readable: " + videoFile.getAbsolutePath());
                // Tries once to grant read access to all users; if the file is still unreadable,
                // the save counts as failed.
                videoFile.setReadable(true, false);
                if (!videoFile.canRead()) {
                    Log.e("VideoCompressActivity", "Failed to set read permission");
                    return false;
                }
            }

            // 尝试使用MediaScannerConnection扫描文件
            final boolean[] scanSuccess = {false};
            // The scan callback writes scanSuccess and this thread reads it after the wait; both
            // sides hold lock, so the read sees any write the callback made before the wait ended.
            final Object lock = new Object();

            try {
                MediaScannerConnection.scanFile(this,
                    new String[]{videoFile.getAbsolutePath()},
                    new String[]{"video/mp4"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            synchronized (lock) {
                                if (uri != null) {
                                    Log.i("VideoCompressActivity", "Media scanner successful: " + path);
                                    Log.i("VideoCompressActivity", "Media scanner URI: " + uri.toString());
                                    scanSuccess[0] = true;
                                } else {
                                    Log.e("VideoCompressActivity", "Media scanner failed for: " + path);
                                    scanSuccess[0] = false;
                                }
                                // Wakes the waiting save thread early instead of leaving it to
                                // wait out the full 5 s.
                                lock.notify();
                            }
                        }
                    });

                // 等待扫描完成
                synchronized (lock) {
                    // Waits on onSaveClick's saving thread for up to 5 s per file. If the
                    // callback runs before this wait starts, the wait lasts the full 5 s.
                    // scanSuccess is already set under the same lock, so the outcome still holds.
                    lock.wait(5000); // 最多等待5秒
                }
            } catch (Exception e) {
                Log.e("VideoCompressActivity", "Error with MediaScannerConnection: " + e.getMessage());
            }

            // False when the scan returned no URI, did not answer within 5 s, or threw.
            if (scanSuccess[0]) {
                Log.i("VideoCompressActivity", "Video successfully scanned by media scanner");
                return true;
            } else {
                // 媒体扫描失败，尝试使用MediaStore插入
                Log.e("VideoCompressActivity", "Media scanner failed, trying MediaStore insert");

                values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, the units MediaStore
                // uses for these columns.
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
                values.put(MediaStore.Video.Media.SIZE, videoFile.length());

                // insert returns null when the provider rejects the row, and this save then counts
                // as failed.
                Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    Log.i("VideoCompressActivity", "Video added to MediaStore: " + uri.toString());
                    return true;
                } else {
                    Log.e("VideoCompressActivity", "Failed to add video to MediaStore");
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("VideoCompressActivity", "Error adding video to media store: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns false on any I/O error. saveToGallery then falls back to registering the source file;
     * fallbackCompress returns null.
     */
    private boolean copyFile(File source, File dest) {
        // Both streams are closed on an I/O error too.
        try (FileInputStream inputStream = new FileInputStream(source);
             FileOutputStream outputStream = new FileOutputStream(dest)) {
            // Copies in 8 KB chunks. With a non-empty buffer, read returns at least one byte or
            // -1, so the loop ends only at end of stream.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            Log.e("VideoCompressActivity", "Error copying file: " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies one compressed file into a fixed subfolder of the public Movies directory. It checks
     * that the copy has the source's length and passes isValidVideo, then registers the copy with
     * addToMediaStore. If the copy itself fails, it registers the source file instead. It returns
     * false for a missing or empty source and for any failed check.
     */
    private boolean saveToGallery(File videoFile) {
        try {
            if (!videoFile.exists() || videoFile.length() == 0) {
                Log.e("VideoCompressActivity", "Video file does not exist or is empty: " + videoFile.getAbsolutePath());
                return false;
            }

            Log.i("VideoCompressActivity", "Original video path: " + videoFile.getAbsolutePath());
            Log.i("VideoCompressActivity", "Video size: " + videoFile.length() + " bytes");

            // 创建目标目录
            File destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "移木大师");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            // 构建目标文件路径
            String fileName = videoFile.getName();
            // 确保文件名是正确的视频格式
            if (!fileName.toLowerCase().endsWith(".mp4")) {
                // Replaces only the last extension. Example: compressed_1700.avi becomes
                // compressed_1700.mp4, and a name with no dot is left unchanged.
                fileName = fileName.replaceFirst("\\.[^.]+$", ".mp4");
            }
            // copyFile overwrites any file of the same name already in this folder, because
            // FileOutputStream truncates it.
            File destFile = new File(destDir, fileName);

            // 直接复制文件
            if (copyFile(videoFile, destFile)) {
                Log.i("VideoCompressActivity", "Video copied to public directory: " + destFile.getAbsolutePath());

                // 验证文件大小
                Log.i("VideoCompressActivity", "Original size: " + videoFile.length() + " bytes");
                Log.i("VideoCompressActivity", "Copied size: " + destFile.length() + " bytes");

                // 验证文件大小是否一致
                if (destFile.length() != videoFile.length()) {
                    Log.e("VideoCompressActivity", "Copied video file is invalid or incomplete");
                    return false;
                }

                // 验证视频文件有效性
                if (!isValidVideo(destFile)) {
                    Log.e("VideoCompressActivity", "Copied video file is invalid or incomplete");
                    return false;
                } else {
                    Log.i("VideoCompressActivity", "Copied video file is valid");
                }

                // 添加到媒体库
                return addToMediaStore(destFile);
            } else {
                Log.e("VideoCompressActivity", "Failed to copy video to public directory");
                // 复制失败，尝试直接添加到媒体库
                return addToMediaStore(videoFile);
            }
        } catch (Exception e) {
            Log.e("VideoCompressActivity", "Error saving video to gallery: " + videoFile.getAbsolutePath(), e);
            return false;
        }
    }

    /**
     * A null, unsuccessful or empty result leaves the current selection untouched. Otherwise
     * originalPaths is replaced in place, the first path becomes firstVideoPath, the option panel
     * appears and the compress button's text shows single or batch mode. Earlier compressed
     * results stay listed until the next compression replaces them.
     */
    private void onVideosPicked(PickResult result) {
        if (result == null || !result.isSuccess() || result.getPaths() == null || result.getPaths().isEmpty()) {
            return;
        }

        originalPaths.clear();
        originalPaths.addAll(result.getPaths());

        // Refreshes the list after the in-place refill.
        originalAdapter.setVideos(originalPaths);

        firstVideoPath = originalPaths.get(0);
        File videoFile = new File(firstVideoPath);
        long videoSize = 0;
        if (videoFile.exists()) {
            videoSize = videoFile.length();
        }


        // Batch means more than one picked path; onCompressClick decides again from its own
        // snapshot.
        isBatch = originalPaths.size() > 1;

        llCompressOptions.setVisibility(View.VISIBLE);

        if (isBatch) {
            // The batch label includes the number of picked videos, so three picks show 3 in the
            // button text.
            tvCompress.setText("批量压缩 (" + originalPaths.size() + "个视频)");
        } else {
            tvCompress.setText("开始压缩");
        }
    }
}
