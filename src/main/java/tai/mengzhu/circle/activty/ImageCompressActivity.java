/*
 * Lets the user pick one image, re-encode it as JPEG at quality 70 off the main thread, compare
 * the byte sizes, and save the result to shared Pictures storage before opening it in a viewer.
 * init registers the picker, and a successful pick runs loadOriginalImage, which fills
 * originalBitmap and originalSize and reveals the compress controls. The compress click hands
 * originalBitmap to an AsyncTask, whose onPostExecute fills compressedBitmap and compressedSize
 * and reveals the result views. The save click needs compressedBitmap. One Handler schedules every
 * delayed dismissal and viewer launch, and onDestroy clears that Handler and recycles the bitmaps.
 */
package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.media.picker.entity.PickerConfig;
import lib.media.picker.result.PickResult;
import lib.media.picker.result.contract.PickContract;
import tai.mengzhu.circle.ad.BaseActivity;

public class ImageCompressActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.iv_original)
    ImageView ivOriginal;
    @BindView(R.id.tv_original_size)
    TextView tvOriginalSize;
    @BindView(R.id.iv_compressed)
    ImageView ivCompressed;
    @BindView(R.id.tv_compressed_size)
    TextView tvCompressedSize;
    @BindView(R.id.tv_compress_ratio)
    TextView tvCompressRatio;
    @BindView(R.id.tv_select_image)
    TextView tvSelectImage;
    @BindView(R.id.tv_compress)
    TextView tvCompress;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.ll_compress_options)
    LinearLayout llCompressOptions;

    /**
     * Loading tip for the running compression; onPostExecute dismisses it unless the activity is
     * already destroyed.
     */
    private QMUITipDialog compressDialog;
    /**
     * True from the compress click until onPostExecute: the worker is reading originalBitmap, so
     * onDestroy must not recycle it.
     */
    private boolean compressing = false;
    /**
     * Created with the activity on the main thread, so its delayed runnables run on the UI thread;
     * onDestroy removes all of them at once.
     */
    private Handler handler = new Handler();

    /**
     * Full-resolution decode of imagePath; set to null when a decode fails.
     */
    private Bitmap originalBitmap;
    /**
     * Bitmap decoded back from the JPEG round trip; it replaces the previous one only when a
     * compression succeeds.
     */
    private Bitmap compressedBitmap;
    /**
     * Path of the first picked file, kept even when it fails to decode.
     */
    private String imagePath;
    /**
     * Byte length of the picked file on disk, not the bitmap's memory size.
     */
    private long originalSize;
    /**
     * Byte length of a fresh JPEG encode of compressedBitmap; keeps the earlier value if that
     * measurement throws.
     */
    private long compressedSize;

    // 注册图片选择回调
    private ActivityResultLauncher<PickerConfig> imagePickerLauncher;

    /**
     * AndroidX requires result launchers to be registered before the activity is started;
     * launching one that was never registered fails, so the select click depends on this running
     * first.
     */
    private void registerImagePicker() {
        imagePickerLauncher = registerForActivityResult(new PickContract(), this::onImagePicked);
    }

    /**
     * Result views start hidden so sizes, ratio and save only appear after a successful
     * compression.
     */
    private void initTopBar() {
        topbar.setTitle("图片压缩");
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(this::onBackClick);

        // 初始隐藏结果区域
        ivCompressed.setVisibility(View.GONE);
        tvCompressedSize.setVisibility(View.GONE);
        tvCompressRatio.setVisibility(View.GONE);
        tvSave.setVisibility(View.GONE);
    }

    /**
     * Only the first path is used; a failed or empty pick leaves every field and view as it was.
     */
    private void onImagePicked(PickResult result) {
        if (result.isSuccess() && result.getPaths() != null && !result.getPaths().isEmpty()) {
            imagePath = result.getPaths().get(0);
            loadOriginalImage();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Decodes at native size with no sampling, so memory use grows with the photo's pixel count.
     */
    private void loadOriginalImage() {
        if (imagePath != null) {
            // A failed decode stores null here, so a later compress click shows the select-first
            // tip while the older picture stays in ivOriginal.
            originalBitmap = BitmapFactory.decodeFile(imagePath);
            if (originalBitmap != null) {
                ivOriginal.setImageBitmap(originalBitmap);
                originalSize = new File(imagePath).length();
                tvOriginalSize.setText("原始大小: " + formatFileSize(originalSize));

                // 显示压缩选项
                llCompressOptions.setVisibility(View.VISIBLE);
                tvCompress.setVisibility(View.VISIBLE);

                // 隐藏结果区域
                ivCompressed.setVisibility(View.GONE);
                // Only the views are hidden; compressedBitmap from an earlier image survives until
                // the next successful compression.
                tvCompressedSize.setVisibility(View.GONE);
                tvCompressRatio.setVisibility(View.GONE);
                tvSave.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes compressedBitmap to a fixed subfolder of public Pictures, broadcasts a media scan for
     * it, shows a success tip, and one second later opens it through a FileProvider content Uri
     * with read permission granted.
     */
    private void saveCompressedImage() {
        try {
            // 创建压缩文件夹
            File compressDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + "/移木大师/压缩");
            // If mkdirs fails, the FileOutputStream constructor throws FileNotFoundException, an
            // IOException, which lands in the fail tip below.
            if (!compressDir.exists()) {
                compressDir.mkdirs();
            }

            // 生成唯一文件名
            String fileName = "compressed_" + System.currentTimeMillis() + ".jpg";
            // Millisecond timestamp name; two saves within the same millisecond would target one
            // file.
            File outFile = new File(compressDir, fileName);

            // 保存压缩图片
            FileOutputStream fos = new FileOutputStream(outFile);
            // compressedBitmap was already decoded from a quality-70 JPEG, so this is a second
            // lossy encode.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();

            // 通知系统媒体库更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(outFile));
            sendBroadcast(mediaScanIntent);

            // 显示成功消息
            QMUITipDialog.Builder successBuilder = new QMUITipDialog.Builder(this);
            successBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
            successBuilder.setTipWord("保存成功");
            final QMUITipDialog successDialog = successBuilder.create();
            successDialog.show();

            // 设置跳转到图片查看页面
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outFile);
            // The viewer gets a content Uri from FileProvider plus FLAG_GRANT_READ_URI_PERMISSION,
            // which lets it read the file.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Opens the viewer only while the tip is still up and the activity is not finishing;
            // onDestroy's removeCallbacksAndMessages cancels this if the screen closes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (successDialog != null && successDialog.isShowing()) {
                            successDialog.dismiss();
                            startActivity(intent); // 打开图片查看页
                        }
                    }
                }
            }, 1000); // 1秒后跳转

        } catch (IOException e) {
            Log.e("ImageCompressActivity", "Error saving compressed image", e);
            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "保存失败");
        }
    }

    // 文件大小格式化
    private String formatFileSize(long size) {
        // Integer division truncates: 1536 bytes gives "1 KB", and 5,500,000 bytes gives "5 MB".
        if (size < 1024)
            return size + " B";
        if (size < 1024 * 1024)
            return size / 1024 + " KB";
        return size / (1024 * 1024) + " MB";
    }

    // 图片压缩
    private Bitmap compressBitmap(Bitmap bitmap) {
        // Runs on the AsyncTask worker. The bitmap is encoded at quality 70 into a cache temp file
        // and decoded back, so the result carries the JPEG loss. The method returns null on
        // IOException or when the decode fails.
        try {
            // 创建临时文件
            File temp = File.createTempFile("temp", ".jpg", getCacheDir());
            FileOutputStream fos = new FileOutputStream(temp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();

            // 从临时文件解码
            Bitmap compressed = BitmapFactory.decodeFile(temp.getAbsolutePath());
            // The decoded bitmap no longer needs the file, so it can be removed right away.
            temp.delete(); // 删除临时文件
            return compressed;
        } catch (IOException e) {
            Log.e("ImageCompressActivity", "Error compressing image", e);
            return null;
        }
    }

    // 显示结果对话框
    private void showResultDialog(int type, String message) {
        // Every tip shown here is dismissed one second later through the shared handler.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(type);
        builder.setTipWord(message);
        final QMUITipDialog dialog = builder.create();
        dialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1000); // 1秒后自动关闭
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_compress;
    }

    @Override
    protected void init() {
        registerImagePicker();
        initTopBar();
    }

    /**
     * No ids are given here; ImageCompressActivity_ViewBinding attaches the click listeners that
     * call these methods.
     */
    @OnClick
    void onSelectImageClick() {
        // 打开图片选择器
        PickerConfig config = new PickerConfig();
        config.applyDefaults();
        config.setSelectMode(1);
        config.setMinCount(1);
        config.setMaxCount(1);
        imagePickerLauncher.launch(config);
    }

    @OnClick
    void onCompressClick() {
        // A pick that failed to decode also ends here, because originalBitmap is null.
        if (originalBitmap == null) {
            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "请先选择图片");
            return;
        }

        // 显示压缩中对话框
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord("正在压缩...");
        compressDialog = builder.create();
        compressDialog.show();

        // 在后台执行压缩
        compressing = true;
        // The flag is raised before the worker starts, so an onDestroy during compression leaves
        // originalBitmap unrecycled while doInBackground reads it.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return compressBitmap(originalBitmap);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Cleared on the main thread before the destroyed check, so the flag never stays
                // raised after the task ends.
                compressing = false;
                // Left while compressing: no dialog or result is shown on the closed screen.
                if (isDestroyed()) {
                    return;
                }
                if (compressDialog != null && compressDialog.isShowing()) {
                    compressDialog.dismiss();
                }

                if (bitmap != null) {
                    compressedBitmap = bitmap;
                    ivCompressed.setImageBitmap(compressedBitmap);

                    // 计算压缩后大小
                    try {
                        // The size comes from encoding compressedBitmap again at quality 70; the
                        // temp file from compressBitmap is already deleted.
                        File temp = File.createTempFile("compressed", ".jpg", getCacheDir());
                        FileOutputStream fos = new FileOutputStream(temp);
                        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        fos.flush();
                        fos.close();
                        compressedSize = temp.length();
                        temp.delete();
                    } catch (IOException e) {
                        Log.e("ImageCompressActivity", "Error calculating compressed size", e);
                    }

                    tvCompressedSize.setText("压缩后大小: " + formatFileSize(compressedSize));

                    // Percentage of bytes saved: an original of 2,000,000 and a result of 500,000
                    // give 75.0; a larger result gives a negative number.
                    double ratio = (double) (originalSize - compressedSize) / originalSize * 100.0;
                    // String.format without a locale uses the device default, so the decimal
                    // separator can be a comma.
                    tvCompressRatio.setText("压缩比例: " + String.format("%.1f", ratio) + "%");

                    // 显示结果
                    ivCompressed.setVisibility(View.VISIBLE);
                    tvCompressedSize.setVisibility(View.VISIBLE);
                    tvCompressRatio.setVisibility(View.VISIBLE);
                    tvSave.setVisibility(View.VISIBLE);

                    showResultDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, "压缩成功");
                } else {
                    showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "压缩失败");
                }
            }
        }.execute();
    }

    @OnClick
    void onSaveClick() {
        if (compressedBitmap == null) {
            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "请先压缩图片");
            return;
        }

        // 保存图片
        saveCompressedImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending tip dismissals and the delayed viewer launch are dropped before the bitmaps go
        // away.
        handler.removeCallbacksAndMessages(null);

        // 清理资源
        if (originalBitmap != null && !originalBitmap.isRecycled() && !compressing) {
            // compressedBitmap is only assigned in onPostExecute, which returns early once the
            // activity is destroyed, so the second check below sees the last result.
            originalBitmap.recycle();
        }

        if (compressedBitmap != null && !compressedBitmap.isRecycled()) {
            compressedBitmap.recycle();
        }
    }
}
