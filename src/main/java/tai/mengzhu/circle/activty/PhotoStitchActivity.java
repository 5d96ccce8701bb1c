/*
 * Joins the chosen photos into one image, side by side or top to bottom, shows it as a preview,
 * and saves it as a JPEG that then opens in a viewer. Photo paths come from the launching intent
 * or from the picker. Each change to the list or to the mode calls rebuildThumbnails and then
 * refreshPreview, which stitches on an AsyncTask and puts the result into stitchedBitmap on the
 * main thread. Saving compresses that same bitmap on another AsyncTask, and the saving flag keeps
 * it from being recycled while the worker reads it. Tapping the preview opens a fullscreen dialog
 * that can be pinched and dragged.
 */
package tai.mengzhu.circle.activty;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.List;

import lib.media.picker.entity.PickerConfig;
import lib.media.picker.result.PickResult;
import lib.media.picker.result.contract.PickContract;
import tai.mengzhu.circle.ad.BaseActivity;

public class PhotoStitchActivity extends BaseActivity {
    @BindView(R.id.rg_stitch_mode)
    RadioGroup rgStitchMode;
    @BindView(R.id.ll_selected_photos)
    LinearLayout llSelectedPhotos;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.iv_preview)
    ImageView ivPreview;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    /**
     * stitchBitmaps reads this on the worker thread and treats any value other than 0 as vertical.
     */
    private int stitchMode = 0; // 0: horizontal, 1: vertical
    /**
     * Owned by this activity. It is replaced only in onPostExecute on the main thread, with the
     * old bitmap recycled first, and recycled again in onDestroy, both unless a save is running.
     */
    private Bitmap stitchedBitmap;
    /**
     * True from the save click until its onPostExecute: the worker may be compressing the
     * stitchedBitmap it read, so that bitmap must not be recycled meanwhile.
     */
    private boolean saving = false;
    /**
     * The order of this list is the order of the thumbnails and of the photos in the stitched
     * strip. Indices held by delete listeners stay correct only because each removal rebuilds
     * every thumbnail.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private QMUITipDialog progressDialog;
    /**
     * Created along with the activity on the main thread, so posted runnables run there. onDestroy
     * clears them, so the delayed viewer launch cannot run after the screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * Registered in init. Each launch delivers its PickResult to onPhotosPicked.
     */
    private ActivityResultLauncher<PickerConfig> photoPickerLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_stitch;
    }

    @Override
    protected void init() {
        // 注册照片选择器
        registerPicker();

        // Runs before loadFromIntent, which already fills llSelectedPhotos and ivPreview.
        initViews();

        // 从意图中获取已选照片
        loadFromIntent();
    }

    private void registerPicker() {
        photoPickerLauncher = registerForActivityResult(new PickContract(), result -> onPhotosPicked(result));
    }

    /**
     * A failed, cancelled or empty pick leaves the selection and preview as they were. Otherwise
     * the whole list is replaced, not appended to.
     */
    private void onPhotosPicked(PickResult result) {
        if (result.isSuccess() && result.getPaths() != null && !result.getPaths().isEmpty()) {
            selectedPaths.clear();
            selectedPaths.addAll(result.getPaths());

            rebuildThumbnails();
            refreshPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending one-second runnable that opens the viewer after a successful save.
        handler.removeCallbacksAndMessages(null);
        // Skipped while a save runs, because the worker may still be compressing this bitmap; it
        // is then left to the garbage collector.
        if (stitchedBitmap != null && !stitchedBitmap.isRecycled() && !saving) {
            stitchedBitmap.recycle();
        }
    }

    private void initViews() {
        topbar.setTitle("照片拼接");
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).
                setOnClickListener(this::onBackClick);

        rgStitchMode.setOnCheckedChangeListener(this::onStitchModeChanged);

        // Nothing opens before the first stitch has finished.
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stitchedBitmap != null) {
                    showFullscreenPreview();
                }
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Any other checked id keeps the current mode but still starts a new stitch.
     */
    private void onStitchModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_horizontal) {
            stitchMode = 0;
        } else if (checkedId == R.id.rb_vertical) {
            stitchMode = 1;
        }
        refreshPreview();
    }

    /**
     * Rebuilding renumbers the thumbnails and gives each delete listener its new index. Dropping
     * to one photo clears the preview view but keeps stitchedBitmap.
     */
    private void removePhoto(int index, View v) {
        selectedPaths.remove(index);
        rebuildThumbnails();
        refreshPreview();
    }

    @OnClick(R.id.tv_reselect)
    void onReselectClick() {
        // 重新选择照片
        PickerConfig config = new PickerConfig();
        config.applyDefaults();
        // The picker asks for two to nine photos. A pick that returns nothing keeps the old
        // selection.
        config.setMaxCount(9);
        config.setMinCount(2);
        config.setSelectMode(1);

        // 启动选择器
        photoPickerLauncher.launch(config);
    }

    @OnClick(R.id.tv_save)
    void onSaveClick() {
        // Checked before the bitmap: with fewer than two paths the view is cleared, but
        // stitchedBitmap may still hold an older stitch.
        if (selectedPaths.size() < 2) {
            Toast.makeText(this, "请至少选择2张照片", Toast.LENGTH_SHORT).show();
            return;
        }

        // Null until the first stitch has finished, for example when save is tapped while that
        // stitch still runs.
        if (stitchedBitmap == null) {
            Toast.makeText(this, "预览失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示保存中的对话框
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord("正在保存...");
        progressDialog = builder.create();
        progressDialog.show();

        // Set before the task starts, so neither refreshPreview nor onDestroy recycles the bitmap
        // the worker compresses.
        saving = true;
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return saveStitchedImage();
            }

            @Override
            protected void onPostExecute(File savedFile) {
                // Cleared before the destroyed check, so the flag never stays set after the task
                // ends.
                saving = false;
                // Left while saving: the file is kept, and no dialog or viewer opens on the closed
                // screen.
                if (isDestroyed()) {
                    return;
                }
                // 关闭保存中的对话框
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Null only when opening or writing the file threw an IOException.
                if (savedFile != null) {
                    // 扫描媒体库
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // Asks the media scanner to index the new file so that gallery apps list it.
                    mediaScanIntent.setData(Uri.fromFile(savedFile));
                    sendBroadcast(mediaScanIntent);

                    // 显示保存成功对话框
                    QMUITipDialog.Builder successBuilder = new QMUITipDialog.Builder(PhotoStitchActivity.this);
                    successBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
                    successBuilder.setTipWord("保存成功");
                    final QMUITipDialog successDialog = successBuilder.create();
                    successDialog.show();

                    // 获取图片的Uri
                    final Uri imageUri = FileProvider.getUriForFile(
                            PhotoStitchActivity.this,
                            PhotoStitchActivity.this.getPackageName() + ".fileprovider",
                            savedFile
                    );

                    // 创建意图
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(imageUri, "image/*");
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // 延时1秒后关闭对话框并打开图片
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && successDialog != null && successDialog.isShowing()) {
                                successDialog.dismiss();
                                startActivity(viewIntent);
                                finish();
                            }
                        }
                    }, 1000);
                } else {
                    // 显示保存失败对话框
                    QMUITipDialog.Builder failedBuilder = new QMUITipDialog.Builder(PhotoStitchActivity.this);
                    failedBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
                    failedBuilder.setTipWord("保存失败");
                    failedBuilder.create().show();
                }
            }
        }.execute();
    }

    // 加载已选照片
    private void loadFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("SELECTED_PHOTOS")) {
            ArrayList<String> paths = (ArrayList<String>) intent.getSerializableExtra("SELECTED_PHOTOS");
            if (paths != null && !paths.isEmpty()) {
                selectedPaths.clear();
                selectedPaths.addAll(paths);

                rebuildThumbnails();
                refreshPreview();
            }
        }
    }

    /**
     * Each file is decoded whole and scaled to exactly 100x100, whatever its aspect ratio. A file
     * that fails to decode still gets a numbered entry, with no image.
     */
    private void rebuildThumbnails() {
        llSelectedPhotos.removeAllViews();
        for (int i = 0; i < selectedPaths.size(); i++) {
            // Copied so that each delete listener keeps its own position.
            final int index = i;

            View view = getLayoutInflater().inflate(R.layout.item_selected_photo, llSelectedPhotos, false);
            ImageView ivPhoto = view.findViewById(R.id.iv_photo);
            TextView tvIndex = view.findViewById(R.id.tv_index);
            ImageView ivDelete = view.findViewById(R.id.iv_delete);

            // 加载图片
            Bitmap bitmap = BitmapFactory.decodeFile(selectedPaths.get(i));
            if (bitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                ivPhoto.setImageBitmap(scaledBitmap);
                bitmap.recycle();
            }

            tvIndex.setText(String.valueOf(i + 1));
            ivDelete.setOnClickListener(v -> removePhoto(index, v));

            llSelectedPhotos.addView(view);
        }
    }

    /**
     * execute uses AsyncTask's serial executor, so overlapping calls stitch one after another, and
     * the last call's result is shown last.
     */
    private void refreshPreview() {
        // With fewer than two photos there is nothing to join. Only the view is cleared, and
        // stitchedBitmap is kept.
        if (selectedPaths.size() < 2) {
            ivPreview.setImageBitmap(null);
            return;
        }

        // 在后台线程中拼接图片
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Reads selectedPaths and stitchMode on the worker thread, as they stand when the
                // task runs.
                return stitchBitmaps();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result leaves the previous preview and bitmap in place. While a save runs,
                // the old bitmap is left to the garbage collector instead of being recycled.
                if (bitmap != null) {
                    if (stitchedBitmap != null && !stitchedBitmap.isRecycled() && !saving) {
                        stitchedBitmap.recycle();
                    }
                    stitchedBitmap = bitmap;
                    ivPreview.setImageBitmap(stitchedBitmap);
                }
            }
        }.execute();
    }

    /**
     * Horizontal: each photo is scaled to the max height, and the width is the sum of the scaled
     * widths. For example, 300x200 and 150x400 give 750x400. Vertical swaps the roles. Paths that
     * fail to decode are skipped. Photos are decoded at a power-of-two fraction that keeps both
     * sides at or above 1024, by the crop screen's calculateInSampleSize, so that several camera
     * photos and the canvas fit in memory.
     */
    private Bitmap stitchBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        int maxWidth = 0;
        int maxHeight = 0;
        int totalWidth = 0;
        int totalHeight = 0;

        // 加载所有照片
        for (String path : selectedPaths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // The bounds-only decode fills outWidth and outHeight, which calculateInSampleSize
            // reads. The flag is reset first, because with it set the second decode would return
            // no bitmap.
            options.inSampleSize = PhotoCropActivity.calculateInSampleSize(options, 1024, 1024);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                bitmaps.add(bitmap);
                maxWidth = Math.max(maxWidth, bitmap.getWidth());
                maxHeight = Math.max(maxHeight, bitmap.getHeight());
            }
        }
        // Both totals are computed in either mode. For the 300x200 and 150x400 example:
        // horizontally 600 + 150 = 750; vertically, with max width 300, 200 + 800 = 1000.
        for (Bitmap bitmap : bitmaps) {
            // The same rounding as Bitmap.createBitmap with the scaling matrix below.
            totalWidth += Math.round(bitmap.getWidth() * ((float) maxHeight / bitmap.getHeight()));
            totalHeight += Math.round(bitmap.getHeight() * ((float) maxWidth / bitmap.getWidth()));
        }

        // Every path failed to decode. Returning null makes refreshPreview keep the previous
        // preview.
        if (bitmaps.isEmpty()) {
            return null;
        }

        Bitmap resultBitmap;
        if (stitchMode == 0) {
            // 水平拼接
            resultBitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE); // 白色背景

            int currentX = 0;
            for (Bitmap bitmap : bitmaps) {
                // 缩放图片以适应最大高度
                float scale = (float) maxHeight / bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // filter=true smooths the scaled copy. When the scale is 1, createBitmap can
                // return the immutable source itself, so recycling scaledBitmap below may recycle
                // the original.
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                canvas.drawBitmap(scaledBitmap, currentX, 0, null);
                // Advancing by the actual scaled width keeps the photos edge to edge. It matches
                // the rounded width that was added to totalWidth.
                currentX += scaledBitmap.getWidth();
                scaledBitmap.recycle();
            }
        } else {
            // 垂直拼接
            resultBitmap = Bitmap.createBitmap(maxWidth, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE); // 白色背景

            int currentY = 0;
            for (Bitmap bitmap : bitmaps) {
                // 缩放图片以适应最大宽度
                float scale = (float) maxWidth / bitmap.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // The same scaling step as in the horizontal branch, along the other axis; a photo
                // already at maxWidth may come back as itself.
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                canvas.drawBitmap(scaledBitmap, 0, currentY, null);
                currentY += scaledBitmap.getHeight();
                scaledBitmap.recycle();
            }
        }

        // 回收所有原始图片
        for (Bitmap bitmap : bitmaps) {
            // A photo drawn at scale 1 may already have been recycled as its own scaled copy
            // above.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return resultBitmap;
    }

    /**
     * Saves into a subfolder of the shared Pictures directory and creates it when it is absent. If
     * the folder cannot be created, opening the stream throws and null is returned. The
     * millisecond timestamp gives each save its own file name.
     */
    private File saveStitchedImage() {
        String savePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/移木大师";
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        String fileName = "stitched_" + System.currentTimeMillis() + ".jpg";
        File file = new File(saveDir, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // JPEG keeps no alpha channel. Quality is 90 on the 0 to 100 scale.
            stitchedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return file;
        } catch (IOException e) {
            Log.e("PhotoStitchActivity", "Error saving stitched image", e);
            return null;
        }
    }

    /**
     * Shows the stitchedBitmap object itself in a fullscreen dialog. The back button only closes
     * the dialog.
     */
    private void showFullscreenPreview() {
        // 创建全屏预览对话框
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // 创建布局
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        // 创建返回按钮
        ImageButton backButton = new ImageButton(this);
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        backParams.setMargins(20, 40, 0, 0);
        backButton.setLayoutParams(backParams);
        backButton.setImageResource(R.mipmap.icon_back_white);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(backButton);

        // 创建图片预览
        ImageView previewImage = new ImageView(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        previewImage.setLayoutParams(imageParams);
        previewImage.setImageBitmap(stitchedBitmap);
        // FIT_CENTER sets the first layout. PanZoomListener copies that fitted matrix before it
        // switches the view to MATRIX mode.
        previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 设置图片的触摸事件，实现缩放和平移
        previewImage.setOnTouchListener(new PanZoomListener());
        layout.addView(previewImage);

        // 将布局设置到对话框
        dialog.setContentView(layout);
        dialog.show();
    }

    // 图片缩放和平移的触摸监听器
    private class PanZoomListener implements View.OnTouchListener {
        /**
         * Scale and offset add up over the whole life of the dialog. The detector changes scale,
         * and onTouch applies both on each move.
         */
        private ScaleGestureDetector scaleDetector;
        private float scale = 1.0f;
        private float lastScale;
        private float translateX = 0.0f, translateY = 0.0f;
        /**
         * The fitted matrix the view showed before the first move; scale and offset apply on top.
         */
        private final Matrix fitMatrix = new Matrix();
        private float lastTouchX = 0.0f, lastTouchY = 0.0f;

        public PanZoomListener() {
            scaleDetector = new ScaleGestureDetector(PhotoStitchActivity.this,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            lastScale = scale;
                            scale *= detector.getScaleFactor();
                            // Keeps the zoom between 0.1 and 5 times the fitted size. For example,
                            // 4.0 pinched by 1.5 gives 6.0, which is stored as 5.0.
                            scale = Math.max(0.1f, Math.min(scale, 5.0f));
                            return true;
                        }
                    });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event first, so a pinch updates scale before the MOVE branch
            // applies it.
            scaleDetector.onTouchEvent(event);
            ImageView imageView = (ImageView) v;
            Matrix matrix = new Matrix();

            // Masking strips the pointer index, so second-finger down and up events fall to the
            // default branch.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new drag starts from here, so the image does not jump by the distance
                    // since the previous gesture.
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The offset adds up the movement of every event since the preview opened.
                    translateX += event.getX() - lastTouchX;
                    translateY += event.getY() - lastTouchY;

                    // The view draws the image matrix only in MATRIX mode.
                    if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                        fitMatrix.set(imageView.getImageMatrix());
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    // Scale and offset are applied after the fit and in view coordinates, so zoom
                    // pivots on the view's top-left corner, not between the fingers.
                    matrix.set(fitMatrix);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(translateX, translateY);
                    imageView.setImageMatrix(matrix);
                    break;

                default:
                    // Other actions return before the last touch position is updated.
                    return true;
            }

            // Stored after each DOWN and MOVE, so the next move adds only the new step.
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            // Consuming every event keeps later MOVE events coming to this listener.
            return true;
        }
    }
}
