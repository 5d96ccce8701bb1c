/*
 * Reports internal storage totals and runs three nested background jobs: emptying the app's own
 * cache directories, asking the system to kill other apps' background processes, and building a
 * text storage report. Each button handler starts a fresh task. The task's onPreExecute shows a
 * loading dialog, and for cache and report also swaps the control row for the progress views.
 * doInBackground publishes stepped percentages and then does the real work, and onPostExecute
 * closes the dialog and shows the outcome. Tasks reach the activity only through a weak reference
 * and the shared progressDialog field.
 */
package tai.mengzhu.circle.activty;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Shows internal storage totals and runs three background jobs: cache cleanup, killing other
 * apps' background processes, and a storage report.
 */
public class PhoneCleanActivity extends AppCompatActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tv_storage_info)
    TextView tvStorageInfo;
    @BindView(R.id.btn_clean_cache)
    Button btnCleanCache;
    @BindView(R.id.btn_clean_bg_processes)
    Button btnCleanBgProcesses;
    @BindView(R.id.btn_analyze_storage)
    Button btnAnalyzeStorage;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_clean_progress)
    TextView tvCleanProgress;
    @BindView(R.id.ll_clean_controls)
    LinearLayout llCleanControls;
    @BindView(R.id.empty_view)
    View emptyView;

    /**
     * Holds the most recent loading dialog. showProgressDialog replaces it and
     * dismissProgressDialog acts only on the stored one, so only the latest dialog can be closed
     * through this field.
     */
    private QMUITipDialog progressDialog;

    // 权限检查（Android 11+）
    private void showStoragePermissionToast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Toast.makeText(this, "需要存储管理权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void dismissProgressDialog() {
        // The null and isShowing checks let this run when no dialog was ever created or one was
        // already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Measures the internal and external cache directories, then deletes them. The number reported
     * is the size present before deletion, not a count of bytes actually freed.
     */
    private static class CleanCacheTask extends AsyncTask<Void, Integer, Long> {
        /**
         * Held weakly so a running task does not keep a closed activity reachable through this
         * field. Every callback re-reads it and stops early when it is gone.
         */
        private final WeakReference<PhoneCleanActivity> activityRef;

        CleanCacheTask(PhoneCleanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showProgressDialog("正在清理缓存...");
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.tvCleanProgress.setVisibility(View.VISIBLE);
            activity.llCleanControls.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(Void... voids) {
            // This local holds the activity strongly, so it stays reachable until doInBackground
            // returns.
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return 0L;

            long cacheSize = 0L;
            try {
                // 模拟分步进度
                for (int i = 0; i <= 100; i += 10) {
                    // Publishes eleven values (0, 10, …, 100) 300 ms apart, about 3.3 s in all,
                    // before any size is measured or any file is deleted.
                    publishProgress(i);
                    TimeUnit.MILLISECONDS.sleep(300);
                }
                // Measured first because the deletion below removes the very files whose lengths
                // are summed.
                cacheSize = calculateCacheSize(activity);
                // Deletes the cache directory itself along with its contents. The boolean result
                // is ignored, so a partial deletion still reports the full measured size.
                deleteRecursively(activity.getCacheDir());

                // 同时清理外部存储缓存
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // getExternalCacheDir can return null when shared storage is unavailable,
                    // hence the check.
                    File externalCache = activity.getExternalCacheDir();
                    if (externalCache != null) {
                        deleteRecursively(externalCache);
                    }
                }
            } catch (Exception e) {
                // If the failure comes before measurement finishes, cacheSize is still 0.
                // Otherwise the full measured size is returned.
                e.printStackTrace();
            }
            return cacheSize;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            PhoneCleanActivity activity = activityRef.get();
            if (activity != null) {
                // Runs on the main thread. values[0] is the percentage published above and drives
                // both the bar and the label.
                activity.progressBar.setProgress(values[0]);
                activity.tvCleanProgress.setText("清理进度: " + values[0] + "%");
            }
        }

        @Override
        protected void onPostExecute(Long cacheSize) {
            super.onPostExecute(cacheSize);
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return;

            // Undoes onPreExecute before showing the success tip, then refreshes the totals
            // because files were removed.
            activity.dismissProgressDialog();
            activity.progressBar.setVisibility(View.GONE);
            activity.tvCleanProgress.setVisibility(View.GONE);
            activity.llCleanControls.setVisibility(View.VISIBLE);

            activity.showResultDialog(
                    "缓存清理完成\n清理了 " + Formatter.formatFileSize(activity, cacheSize) + " 的缓存");

            activity.updateStorageInfo();
        }

        // 计算缓存大小
        private static long calculateCacheSize(Context context) {
            long size = 0;
            try {
                size += getDirSize(context.getCacheDir());
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File externalCache = context.getExternalCacheDir();
                    if (externalCache != null) {
                        size += getDirSize(externalCache);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return size;
        }

        /**
         * Returns the recursive byte total of the files under dir. listFiles gives null for a
         * non-directory or on an I/O error, which counts as 0. Example: a.txt of 100 bytes plus
         * sub/b.txt of 50 bytes gives 100 + getDirSize(sub) = 150. It is static so
         * AnalyzeStorageTask can reuse it.
         */
        private static long getDirSize(File dir) {
            long size = 0;
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.isDirectory() ? getDirSize(file) : file.length();
                }
            }
            return size;
        }

        /**
         * Deletes children depth-first before their directory, because File.delete fails on a
         * non-empty directory. Child results are not checked; the return value reflects only the
         * top-level delete.
         */
        private boolean deleteRecursively(File dir) {
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }
            return dir.delete();
        }
    }

    /**
     * Asks the system to kill the background processes of running apps other than this one. It
     * reports how many processes were handled, not how many packages.
     */
    private static class CleanBgProcessesTask extends AsyncTask<Void, Integer, Integer> {
        private final WeakReference<PhoneCleanActivity> activityRef;

        CleanBgProcessesTask(PhoneCleanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showProgressDialog("正在清理后台进程...");
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return 0;
            try {
                // Publishes six values (0 to 100 in steps of 20) 200 ms apart, before any process
                // is touched.
                for (int i = 0; i <= 100; i += 20) {
                    publishProgress(i);
                    TimeUnit.MILLISECONDS.sleep(200);
                }
                ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                int killed = 0;
                for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                    // A process is skipped if any package it hosts is this app, so the app never
                    // targets itself. Processes with a null package list are skipped too.
                    if (process.pkgList != null && !Arrays.asList(process.pkgList).contains(activity.getPackageName())) {
                        for (String packageName : process.pkgList) {
                            // Every package in the process is passed to killBackgroundProcesses,
                            // but the counter rises once per process. Example: a process hosting
                            // packages a and b makes two calls and adds 1.
                            manager.killBackgroundProcesses(packageName);
                        }
                        killed++;
                    }
                }
                return killed;
            } catch (Exception e) {
                // Any exception, for example from the system service or the process listing, is
                // logged and reported as 0 killed.
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            PhoneCleanActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressBar.setProgress(values[0]);
                activity.tvCleanProgress.setText("清理进度: " + values[0] + "%");
            }
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return;

            // Only the loading dialog is closed here, because this task never changed the
            // visibility of the progress views.
            activity.dismissProgressDialog();
            activity.showResultDialog(
                    "后台进程清理完成\n清理了 " + count + " 个后台进程");
        }
    }

    /**
     * Builds a four-line report off the main thread: the data directory size, image and video
     * counts from the media store, the cache size computed by CleanCacheTask, and the installed
     * application count. The report is shown in a long toast.
     */
    private static class AnalyzeStorageTask extends AsyncTask<Void, Integer, String> {
        private final WeakReference<PhoneCleanActivity> activityRef;

        AnalyzeStorageTask(PhoneCleanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showProgressDialog("正在分析存储空间...");
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.tvCleanProgress.setVisibility(View.VISIBLE);
            activity.llCleanControls.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return "分析失败";
            try {
                for (int i = 0; i <= 100; i += 15) {
                    // Publishes 0, 15, …, 90, seven values 250 ms apart. The next step, 105,
                    // exceeds the bound, so the loop ends before reaching 100.
                    publishProgress(i);
                    TimeUnit.MILLISECONDS.sleep(250);
                }
                // Each part is evaluated in order inside the try, so any failure yields the fixed
                // failure string rather than a partial report.
                return "存储空间分析报告:\n1. 应用数据占用: "
                        + Formatter.formatFileSize(activity, CleanCacheTask.getDirSize(activity.getDataDir()))
                        + "\n2. 图片和视频文件: 图片 " + countMedia(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        + " 张, 视频 " + countMedia(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI) + " 个"
                        + "\n3. 可清理的缓存文件: " + Formatter.formatFileSize(activity, CleanCacheTask.calculateCacheSize(activity))
                        + "\n4. 已安装的应用: " + activity.getPackageManager().getInstalledApplications(0).size() + " 个";
            } catch (Exception e) {
                e.printStackTrace();
                return "分析失败";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            PhoneCleanActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressBar.setProgress(values[0]);
                activity.tvCleanProgress.setText("分析进度: " + values[0] + "%");
            }
        }

        private static int countMedia(Context context, Uri uri) {
            // Counts rows from a query that projects only _ID, and a null cursor counts as 0.
            // Try-with-resources closes the cursor. Exceptions from the query propagate to
            // doInBackground's catch.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
                return cursor == null ? 0 : cursor.getCount();
            }
        }

        @Override
        protected void onPostExecute(String report) {
            super.onPostExecute(report);
            PhoneCleanActivity activity = activityRef.get();
            if (activity == null) return;

            activity.dismissProgressDialog();
            activity.progressBar.setVisibility(View.GONE);
            activity.tvCleanProgress.setVisibility(View.GONE);
            activity.llCleanControls.setVisibility(View.VISIBLE);

            Toast.makeText(activity, report, Toast.LENGTH_LONG).show();
        }
    }

    private void showProgressDialog(String message) {
        // Builds a new loading tip on every call and overwrites any earlier reference stored in
        // progressDialog.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        progressDialog = builder.create();
        progressDialog.show();
    }

    private void showResultDialog(String message) {
        // Success tips are not stored. Each one closes itself 2000 ms later through a Handler on
        // the calling thread's looper, which is the main thread when called from onPostExecute.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(message);
        final QMUITipDialog dialog = builder.create();
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }

    private void updateStorageInfo() {
        // Reads totals for the internal data partition. Total is block count × block size,
        // available is computed the same way, and used is the difference. Example: 1,000,000
        // blocks of 4096 bytes with 250,000 available gives 4,096,000,000 total, 1,024,000,000
        // available and 3,072,000,000 used.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        // All factors are long, so products above 2 GB do not overflow.
        long totalSpace = totalBlocks * blockSize;
        long availableSpace = availableBlocks * blockSize;
        long usedSpace = totalSpace - availableSpace;

        String info = "存储信息:\n" +
                "总空间: " + Formatter.formatFileSize(this, totalSpace) + "\n" +
                "已用空间: " + Formatter.formatFileSize(this, usedSpace) + "\n" +
                "可用空间: " + Formatter.formatFileSize(this, availableSpace);

        tvStorageInfo.setText(info);
    }

    private void initTopBar() {
        topBar.setTitle("手机清理");
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick
    void onCleanCacheClick() {
        // Each click starts a new task. AsyncTask.execute runs tasks one at a time on the shared
        // serial executor, so repeated clicks queue up rather than overlap in the background.
        new CleanCacheTask(this).execute();
    }

    @OnClick
    void onCleanBgProcessesClick() {
        new CleanBgProcessesTask(this).execute();
    }

    @OnClick
    void onAnalyzeStorageClick() {
        new AnalyzeStorageTask(this).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_clean);
        // This must follow setContentView because binding looks views up in the inflated layout.
        // initTopBar and updateStorageInfo use the bound fields, so they come after it.
        ButterKnife.bind(this);

        initTopBar();
        updateStorageInfo();
        showStoragePermissionToast();
    }
}
