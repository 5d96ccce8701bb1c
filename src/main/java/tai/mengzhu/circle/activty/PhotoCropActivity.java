/*
 * Lets the user pick one photo, choose a crop ratio, preview the crop and save it as a JPEG. A
 * path arrives from the intent or the media picker, and loadSourceImage decodes a downsampled
 * sourceBitmap. Every later change, whether a ratio switch or a touch on the box, goes through
 * updatePreview. updatePreview rebuilds croppedBitmap with cropBitmap and, in free mode, redraws
 * the box over a copy of the source with drawCropOverlay. cropRect, cropRatioMode and the two
 * bitmaps are state shared by the touch listener, the preview and the save task, and init must
 * register the picker before anything can launch it.
 */
package tai.mengzhu.circle.activty;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import java.util.ArrayList;

import lib.media.picker.entity.PickerConfig;
import lib.media.picker.result.PickResult;
import lib.media.picker.result.contract.PickContract;
import tai.mengzhu.circle.ad.BaseActivity;

/**
 * 照片裁剪界面
 */
public class PhotoCropActivity extends BaseActivity {
    
    // UI组件
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.iv_original)
    ImageView ivOriginal;
    @BindView(R.id.rg_crop_ratio)
    RadioGroup rgCropRatio;
    @BindView(R.id.iv_crop_preview)
    ImageView ivCropPreview;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    
    // 裁剪相关
    private String photoPath;          // 原始图片路径
    /**
     * Decoded at a power-of-two sample size chosen against 1024x1024. All cropRect coordinates are
     * in this bitmap's pixels, not in view pixels.
     */
    private Bitmap sourceBitmap;       // 原始位图
    /**
     * Rebuilt on every updatePreview; it is what the save task compresses and what the full-screen
     * preview shows, and it can be sourceBitmap itself when cropping fails.
     */
    private Bitmap croppedBitmap;      // 裁剪后的位图
    /**
     * Set only by onRatioChanged; mode 0 is the only one in which touches move the box and the
     * overlay is drawn.
     */
    private int cropRatioMode = 1;     // 裁剪模式：0-自由，1-1:1，2-4:3，3-16:9，4-3:4，5-9:16
    private ActivityResultLauncher<PickerConfig> photoPickerLauncher;
    private QMUITipDialog progressDialog;
    /**
     * True from the save click until onPostExecute: the worker is compressing croppedBitmap, which
     * may be sourceBitmap itself, so onDestroy must not recycle them.
     */
    private boolean saving = false;
    
    // 手动调整裁剪框相关
    private android.graphics.Rect cropRect = new android.graphics.Rect(); // 裁剪框位置和大小
    /**
     * False until cropBitmap first runs in free mode, where it seeds cropRect with a centered box
     * of half the width and height; loadSourceImage resets it so a new photo gets a new box.
     */
    private boolean cropRectInitialized = false; // 裁剪框是否已初始化
    /**
     * Drawn handles are this wide and centered on each corner, but the touch zone in
     * CropTouchListener reaches a full handleSize on every side of the corner, so it is twice as
     * wide as the drawn square.
     */
    private int handleSize = 40; // 裁剪框角落手柄大小（像素）
    private int borderColor = Color.WHITE; // 裁剪框边框颜色
    private int borderWidth = 2; // 裁剪框边框宽度（像素）
    private int maskColor = Color.parseColor("#80000000"); // 遮罩颜色（半透明黑色）

    
    // Handler
    private Handler handler = new Handler();

    /**
     * 计算采样率
     * @param options 图片选项
     * @param reqWidth 请求宽度
     * @param reqHeight 请求高度
     * @return 采样率
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images within the request on both sides keep rate 1. Otherwise the rate doubles only
        // while both halved sides, divided by the current rate, are still at least the request.
        // Example: 4000x3000 against 1024x1024 halves to 2000x1500; at rate 1 both reach 1024, so
        // the rate becomes 2; then 1000 is below 1024 and the loop stops, giving 2 and a 2000x1500
        // decode.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算最大的inSampleSize值，该值是2的幂次方
            // 并且能够保证新的宽度和高度大于或等于请求的宽度和高度
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    
    /**
     * 裁剪位图
     * @param source 原始位图
     * @param ratioMode 裁剪模式
     * @return 裁剪后的位图
     */
    private Bitmap cropBitmap(Bitmap source, int ratioMode) {
        int width = source.getWidth();
        int height = source.getHeight();
        int x, y, cropWidth, cropHeight;
        
        // Free mode with an existing box uses cropRect as it stands; the touch code has already
        // clamped it, so the bounds step below is skipped.
        if (ratioMode == 0 && cropRectInitialized) {
            // 手动调整模式，使用自定义裁剪框
            x = cropRect.left;
            y = cropRect.top;
            cropWidth = cropRect.width();
            cropHeight = cropRect.height();
        } else {
            // 预设裁剪模式
            switch (ratioMode) {
                case 1: // 1:1
                    int size1 = Math.min(width, height);
                    cropWidth = size1;
                    cropHeight = size1;
                    x = (width - size1) / 2;
                    y = (height - size1) / 2;
                    break;
                // Starts from the full width; if the image is wider than 4:3, the height becomes
                // the limit instead. Example: 2000x1000 gives 2000 > 1333, so the crop is
                // 1333x1000 at x=333, y=0; 1000x1000 keeps 1000x750 at y=125.
                case 2: // 4:3
                    cropWidth = width;
                    cropHeight = width * 3 / 4;
                    if (width > height * 4 / 3) {
                        cropHeight = height;
                        cropWidth = height * 4 / 3;
                    }
                    x = (width - cropWidth) / 2;
                    y = (height - cropHeight) / 2;
                    break;
                case 3: // 16:9
                    cropWidth = width;
                    cropHeight = width * 9 / 16;
                    if (width > height * 16 / 9) {
                        cropHeight = height;
                        cropWidth = height * 16 / 9;
                    }
                    x = (width - cropWidth) / 2;
                    y = (height - cropHeight) / 2;
                    break;
                // Portrait ratios test the computed height against the image height instead of
                // comparing widths. Example: 1000x1000 gives a height of 1333, which is at least
                // 1000, so the crop is 750x1000 at x=125.
                case 4: // 3:4
                    cropWidth = width;
                    cropHeight = width * 4 / 3;
                    if (cropHeight >= height) {
                        cropHeight = height;
                        cropWidth = height * 3 / 4;
                    }
                    x = (width - cropWidth) / 2;
                    y = (height - cropHeight) / 2;
                    break;
                case 5: // 9:16
                    cropWidth = width;
                    cropHeight = width * 16 / 9;
                    if (cropHeight >= height) {
                        cropHeight = height;
                        cropWidth = height * 9 / 16;
                    }
                    x = (width - cropWidth) / 2;
                    y = (height - cropHeight) / 2;
                    break;
                default:
                    // 自由模式首次裁剪及其他情况：取宽高各一半并居中
                    cropWidth = width / 2;
                    cropHeight = height / 2;
                    x = (width - cropWidth) / 2;
                    y = (height - cropHeight) / 2;
                    break;
            }
            
            // 确保裁剪区域在原始图片边界内
            x = Math.max(0, x);
            y = Math.max(0, y);
            cropWidth = Math.min(cropWidth, width - x);
            cropHeight = Math.min(cropHeight, height - y);
            
            // 保存裁剪框位置
            if (ratioMode == 0) {
                cropRect.set(x, y, x + cropWidth, y + cropHeight);
                cropRectInitialized = true;
            }
        }
        
        // 执行裁剪
        try {
            // On failure, such as a zero-sized region, the source itself is returned, so callers
            // cannot assume the result is a separate bitmap.
            return Bitmap.createBitmap(source, x, y, cropWidth, cropHeight);
        } catch (Exception e) {
            Log.e("PhotoCropActivity", "Error cropping bitmap", e);
            return source;
        }
    }
    
    /**
     * 绘制裁剪框
     */
    private void drawCropOverlay() {
        if (sourceBitmap == null) return;
        
        // 复制原始位图用于绘制
        Bitmap overlayBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(overlayBitmap);
        
        // 绘制遮罩（裁剪区域外）
        Paint maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        
        // 绘制裁剪框外的区域（四个矩形）
        canvas.drawRect(0, 0, overlayBitmap.getWidth(), cropRect.top, maskPaint); // 上
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint); // 左
        canvas.drawRect(cropRect.right, cropRect.top, overlayBitmap.getWidth(), cropRect.bottom, maskPaint); // 右
        canvas.drawRect(0, cropRect.bottom, overlayBitmap.getWidth(), overlayBitmap.getHeight(), maskPaint); // 下
        
        // 绘制裁剪框边框
        Paint borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawRect(cropRect, borderPaint);
        
        // 绘制四个角的调整手柄
        int halfHandle = handleSize / 2;
        
        // 左上角
        Paint handlePaint = new Paint();
        // Each handle is a filled square of handleSize centered on a corner, so half of it lies
        // outside the box; at a bitmap edge that half falls off the canvas.
        handlePaint.setColor(borderColor);
        canvas.drawRect(
            cropRect.left - halfHandle, cropRect.top - halfHandle, 
            cropRect.left + halfHandle, cropRect.top + halfHandle, 
            handlePaint
        );
        
        // 右上角
        canvas.drawRect(
            cropRect.right - halfHandle, cropRect.top - halfHandle, 
            cropRect.right + halfHandle, cropRect.top + halfHandle, 
            handlePaint
        );
        
        // 左下角
        canvas.drawRect(
            cropRect.left - halfHandle, cropRect.bottom - halfHandle, 
            cropRect.left + halfHandle, cropRect.bottom + halfHandle, 
            handlePaint
        );
        
        // 右下角
        canvas.drawRect(
            cropRect.right - halfHandle, cropRect.bottom - halfHandle, 
            cropRect.right + halfHandle, cropRect.bottom + halfHandle, 
            handlePaint
        );
        
        // 更新UI
        ivOriginal.setImageBitmap(overlayBitmap);
    }
    
    /**
     * 注册图片选择启动器
     */
    private void registerPhotoPicker() {
        // Must run during init, because registerForActivityResult has to be called before the
        // activity is started and launchPhotoPicker uses the launcher assigned here.
        photoPickerLauncher = registerForActivityResult(new PickContract(), result -> {
            onPhotoPicked(result);
        });
    }
    
    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 标题栏及返回按钮
        topbar.setTitle("照片裁剪");
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(this::onBackClick);
        
        // 裁剪比例选择
        rgCropRatio.setOnCheckedChangeListener(this::onRatioChanged);
        
        // 原始图片触摸事件，用于调整裁剪框
        ivOriginal.setOnTouchListener(new View.OnTouchListener() {
            // One instance for the view keeps lastX, lastY and the grabbed handle across the
            // events of a gesture.
            private CropTouchListener cropTouchListener = new CropTouchListener();
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The inner listener returns false outside free mode or before an image loads, so
                // the parent scroll view may then intercept and scroll; in free mode interception
                // is blocked so drags move the box instead of the page.
                boolean result = cropTouchListener.onTouch(v, event);
                // 当触摸在图片上时，禁止父视图滚动事件
                if (cropRatioMode == 0 && result) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return result;
            }
        });
        
        // 预览图片点击事件，全屏查看裁剪结果
        ivCropPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until an image has loaded.
                if (croppedBitmap != null) {
                    showPreviewDialog(croppedBitmap);
                }
            }
        });
    }
    
    /**
     * 裁剪框触摸事件监听器
     */
    private class CropTouchListener implements View.OnTouchListener {
        /**
         * In bitmap coordinates; each MOVE applies only the change since the previous event.
         */
        private float lastX, lastY;
        /**
         * There is no state 2. In state 0, MOVE events do nothing until the next DOWN lands on the
         * box or a corner.
         */
        private int handleState = 0; // 0: 未选中, 1: 中心移动, 3-6: 四个角调整
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (cropRatioMode != 0 || sourceBitmap == null) {
                return false;
            }
            
            // 将触摸坐标转换为图片坐标
            ImageView imageView = (ImageView) v;
            // Maps view coordinates to bitmap pixels by undoing the image matrix's scale and
            // translation, which assumes the matrix has no rotation or skew. Example: scale 0.5
            // and translate 20 turn a touch at x=120 into bitmap x=(120-20)/0.5=200.
            android.graphics.Matrix matrix = imageView.getImageMatrix();
            float[] values = new float[9];
            matrix.getValues(values);
            float scaleX = values[android.graphics.Matrix.MSCALE_X];
            float scaleY = values[android.graphics.Matrix.MSCALE_Y];
            float translateX = values[android.graphics.Matrix.MTRANS_X];
            float translateY = values[android.graphics.Matrix.MTRANS_Y];
            
            float touchX = (event.getX() - translateX) / scaleX;
            float touchY = (event.getY() - translateY) / scaleY;
            
            // Masking drops the pointer index, so pointer variants of an action compare as their
            // base action.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = touchX;
                    lastY = touchY;
                    
                    // 检查是否点击了裁剪框的角落
                    // Corners are tested before the interior. A press near a corner, even inside
                    // the box, therefore resizes instead of moving. When the zones overlap on a
                    // small box, the earlier corner wins.
                    int handle = handleSize;
                    
                    // 检查左上角
                    if (isInsideRect(touchX, touchY, cropRect.left - handle, cropRect.top - handle, 
                            cropRect.left + handle, cropRect.top + handle)) {
                        handleState = 3;
                        return true;
                    }
                    // 检查右上角
                    else if (isInsideRect(touchX, touchY, cropRect.right - handle, cropRect.top - handle, 
                            cropRect.right + handle, cropRect.top + handle)) {
                        handleState = 4;
                        return true;
                    }
                    // 检查左下角
                    else if (isInsideRect(touchX, touchY, cropRect.left - handle, cropRect.bottom - handle, 
                            cropRect.left + handle, cropRect.bottom + handle)) {
                        handleState = 5;
                        return true;
                    }
                    // 检查右下角
                    else if (isInsideRect(touchX, touchY, cropRect.right - handle, cropRect.bottom - handle, 
                            cropRect.right + handle, cropRect.bottom + handle)) {
                        handleState = 6;
                        return true;
                    }
                    // 检查是否点击了裁剪框中心
                    else if (isInsideRect(touchX, touchY, cropRect.left, cropRect.top, 
                            cropRect.right, cropRect.bottom)) {
                        handleState = 1; // 中心移动
                        return true;
                    }
                    // 点击在裁剪框外部
                    else {
                        // 保持原有裁剪框大小，将中心移动到触摸点
                        int width = cropRect.width();
                        int height = cropRect.height();
                        // Centers a box of the old size on the touch point, then clamps each edge
                        // on its own, so near a border the box comes out smaller. Example: a
                        // 200-wide box centered at x=50 spans 0..150.
                        int newLeft = (int) touchX - width / 2;
                        int newTop = (int) touchY - height / 2;
                        
                        // 确保裁剪框在图片边界内
                        int newRight = Math.min(sourceBitmap.getWidth(), newLeft + width);
                        int newBottom = Math.min(sourceBitmap.getHeight(), newTop + height);
                        newLeft = Math.max(0, newLeft);
                        newTop = Math.max(0, newTop);
                        
                        cropRect.set(newLeft, newTop, newRight, newBottom);
                        updatePreview();
                        // With no handle grabbed, the rest of this gesture's MOVE events are
                        // ignored, so the box jumps only once per press.
                        handleState = 0;
                    }
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    // The deltas are cast to whole pixels where they are applied below.
                    float deltaX = touchX - lastX;
                    float deltaY = touchY - lastY;
                    lastX = touchX;
                    lastY = touchY;
                    
                    switch (handleState) {
                        case 1: // 中心移动
                            int newLeft = cropRect.left + (int) deltaX;
                            int newTop = cropRect.top + (int) deltaY;
                            int newRight = cropRect.right + (int) deltaX;
                            int newBottom = cropRect.bottom + (int) deltaY;
                            
                            // 确保裁剪框在图片边界内
                            int imageWidth = sourceBitmap.getWidth();
                            int imageHeight = sourceBitmap.getHeight();
                            
                            // Overshoot on one side is pushed back into the opposite edge, so the
                            // box keeps its size while stopping at the border. Example: in a
                            // 1000-wide image, a box at 800..1000 dragged by +50 becomes 850..1050
                            // and then shifts back to 800..1000.
                            if (newLeft < 0) {
                                newRight += 0 - newLeft;
                                newLeft = 0;
                            }
                            if (newTop < 0) {
                                newBottom += 0 - newTop;
                                newTop = 0;
                            }
                            if (newRight > imageWidth) {
                                newLeft += imageWidth - newRight;
                                newRight = imageWidth;
                            }
                            if (newBottom > imageHeight) {
                                newTop += imageHeight - newBottom;
                                newBottom = imageHeight;
                            }
                            
                            cropRect.set(newLeft, newTop, newRight, newBottom);
                            break;
                            
                        case 3: // 左上角
                            // Corner drags clamp against the image edges, each corner against the
                            // two edges it can reach, and stop one pixel short of the opposite edges.
                            int movedLeft = Math.min(cropRect.right - 1, Math.max(0, cropRect.left + (int) deltaX));
                            int movedTop = Math.min(cropRect.bottom - 1, Math.max(0, cropRect.top + (int) deltaY));
                            cropRect.set(movedLeft, movedTop, cropRect.right, cropRect.bottom);
                            break;
                            
                        case 4: // 右上角
                            movedTop = Math.min(cropRect.bottom - 1, Math.max(0, cropRect.top + (int) deltaY));
                            int movedRight = Math.max(cropRect.left + 1, Math.min(sourceBitmap.getWidth(), cropRect.right + (int) deltaX));
                            cropRect.set(cropRect.left, movedTop, movedRight, cropRect.bottom);
                            break;
                            
                        case 5: // 左下角
                            movedLeft = Math.min(cropRect.right - 1, Math.max(0, cropRect.left + (int) deltaX));
                            int movedBottom = Math.max(cropRect.top + 1, Math.min(sourceBitmap.getHeight(), cropRect.bottom + (int) deltaY));
                            cropRect.set(movedLeft, cropRect.top, cropRect.right, movedBottom);
                            break;
                            
                        case 6: // 右下角
                            movedRight = Math.max(cropRect.left + 1, Math.min(sourceBitmap.getWidth(), cropRect.right + (int) deltaX));
                            movedBottom = Math.max(cropRect.top + 1, Math.min(sourceBitmap.getHeight(), cropRect.bottom + (int) deltaY));
                            cropRect.set(cropRect.left, cropRect.top, movedRight, movedBottom);
                            break;
                            
                        default:
                            // 未选中手柄时不更新
                            return true;
                    }
                    
                    // 更新预览
                    updatePreview();
                    break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // An ending or cancelled gesture releases the handle, so a later MOVE without
                    // a DOWN changes nothing.
                    handleState = 0;
                    break;
            }
            
            // Returning true in free mode keeps this view receiving the rest of the gesture,
            // including presses that missed the box.
            return true;
        }
        
        /**
         * 检查点是否在矩形内
         */
        private boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
            // All four edges are inclusive.
            return x >= left && x <= right && y >= top && y <= bottom;
        }
    }
    
    /**
     * 处理图片选择结果
     * @param result 选择结果
     */
    private void onPhotoPicked(PickResult result) {
        // Only the first path is used; a failed or empty pick leaves the current image and crop as
        // they were.
        if (result.isSuccess() && result.getPaths() != null && !result.getPaths().isEmpty()) {
            photoPath = result.getPaths().get(0);
            loadSourceImage();
        }
    }
    
    /**
     * 返回按钮点击事件
     * @param view 视图
     */
    private void onBackClick(View view) {
        finish();
    }
    
    /**
     * 裁剪比例变化事件
     * @param group RadioGroup
     * @param checkedId 选中的ID
     */
    private void onRatioChanged(RadioGroup group, int checkedId) {
        // 保存之前的模式
        int previousMode = cropRatioMode;
        
        // An id not listed here leaves cropRatioMode unchanged.
        switch (checkedId) {
            case R.id.rb_free:
                cropRatioMode = 0; // 手动调整
                break;
            case R.id.rb_square:
                cropRatioMode = 1;
                break;
            case R.id.rb_4_3:
                cropRatioMode = 2;
                break;
            case R.id.rb_16_9:
                cropRatioMode = 3;
                break;
            case R.id.rb_3_4:
                cropRatioMode = 4;
                break;
            case R.id.rb_9_16:
                cropRatioMode = 5;
                break;
        }
        
        // 从自由模式切换到其他模式时，去掉裁剪框
        if (previousMode == 0 && cropRatioMode != 0) {
            // 重置原图显示
            if (sourceBitmap != null) {
                // Only leaving free mode restores the plain source, because the overlay copy is
                // shown only there. cropRect and cropRectInitialized are kept, so returning to
                // free mode brings back the last box.
                ivOriginal.setImageBitmap(sourceBitmap);
            }
        }
        
        // Runs even before an image is loaded, in which case updatePreview returns at once.
        updatePreview();
    }
    
    /**
     * 启动相册选择照片
     */
    private void launchPhotoPicker() {
        // Limits the pick to exactly one item, matching the single path that onPhotoPicked reads.
        PickerConfig config = new PickerConfig();
        config.applyDefaults();
        config.setMaxCount(1);
        config.setMinCount(1);
        config.setSelectMode(4);
        photoPickerLauncher.launch(config);
    }
    
    /**
     * 加载原始图片
     */
    private void loadSourceImage() {
        if (photoPath != null) {
            // 加载图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions that calculateInSampleSize needs. The
            // second decodes the pixels at that rate, which caps memory for large photos.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            
            // 计算采样率
            options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
            options.inJustDecodeBounds = false;
            
            // 加载位图
            sourceBitmap = BitmapFactory.decodeFile(photoPath, options);
            // A failed decode leaves sourceBitmap null, after which preview, overlay and touch
            // handling all return without acting.
            if (sourceBitmap != null) {
                // 初始化裁剪框
                cropRectInitialized = false;
                
                // 显示原始图片
                ivOriginal.setImageBitmap(sourceBitmap);
                // Because the flag was just reset, this first updatePreview seeds a fresh default
                // box when in free mode.
                updatePreview();
                
                // 如果是手动调整模式，绘制裁剪框
                if (cropRatioMode == 0) {
                    drawCropOverlay();
                }
            }
        }
    }
    
    /**
     * 从Intent读取照片路径
     */
    private void readIntentPhotos() {
        Intent intent = getIntent();
        // Only a missing extra opens the picker; a present but null or empty list loads nothing.
        if (intent != null && intent.hasExtra("SELECTED_PHOTOS")) {
            ArrayList<String> selectedPhotos = (ArrayList<String>) intent.getSerializableExtra("SELECTED_PHOTOS");
            if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                photoPath = selectedPhotos.get(0);
                loadSourceImage();
            }
        } else {
            // 如果没有传入照片路径，启动相册选择
            launchPhotoPicker();
        }
    }
    
    /**
     * 显示预览对话框
     * @param bitmap 预览图片
     */
    private void showPreviewDialog(Bitmap bitmap) {
        // The dialog shows the bitmap it is given, which is croppedBitmap as it was when tapped.
        Dialog previewDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        
        // 创建布局
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        
        // 创建返回按钮
        ImageButton backButton = new ImageButton(this);
        android.widget.LinearLayout.LayoutParams backButtonParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // These margins are raw pixels, not density-scaled units.
        backButtonParams.setMargins(20, 40, 0, 0);
        backButton.setLayoutParams(backButtonParams);
        backButton.setImageResource(R.mipmap.back_white_icon);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDialog.dismiss();
            }
        });
        
        // 创建图片视图
        ImageView imageView = new ImageView(this);
        android.widget.LinearLayout.LayoutParams imageViewParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(imageViewParams);
        imageView.setImageBitmap(bitmap);
        // FIT_CENTER shows the whole crop at the largest size that fits the screen.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 添加到布局
        layout.addView(backButton);
        layout.addView(imageView);
        
        // 设置对话框内容
        previewDialog.setContentView(layout);
        previewDialog.show();
    }
    
    /**
     * 更新预览
     */
    private void updatePreview() {
        // Called after each load, ratio change and box edit. It rebuilds croppedBitmap from
        // sourceBitmap every time instead of editing the previous crop.
        if (sourceBitmap == null) return;
        
        // 裁剪图片
        croppedBitmap = cropBitmap(sourceBitmap, cropRatioMode);
        
        // 显示预览
        if (croppedBitmap != null) {
            ivCropPreview.setImageBitmap(croppedBitmap);
        }
        
        // 如果是手动调整模式，更新裁剪框显示
        if (cropRatioMode == 0) {
            drawCropOverlay();
        }
    }
    
    /**
     * 保存裁剪后的图片
     * @return 保存后的文件
     */
    private File saveCroppedImage() {
        // Runs on the save task's worker thread and touches no views. Any IOException, including
        // one caused by a directory that could not be created, returns null, which onPostExecute
        // reports as a failed save.
        try {
            // 创建保存目录
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/移木大师/裁剪");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            
            // 创建文件名
            String fileName = "cropped_" + System.currentTimeMillis() + ".jpg";
            // The name comes from the current millisecond, so saves made at different times get
            // different files.
            File imageFile = new File(storageDir, fileName);
            
            // 保存图片
            FileOutputStream fos = new FileOutputStream(imageFile);
            // JPEG at quality 90; the format keeps no alpha channel.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            
            return imageFile;
        } catch (IOException e) {
            Log.e("PhotoCropActivity", "Error saving cropped image", e);
            return null;
        }
    }
    
    /**
     * 显示提示框，1秒后自动关闭
     * @param type 图标类型
     * @param message 消息内容
     */
    private void showToast(int type, String message) {
        // Each call builds a new dialog, and the delayed dismissal goes through handler so that
        // onDestroy can cancel it.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(type);
        builder.setTipWord(message);
        final QMUITipDialog toast = builder.create();
        toast.show();
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismissal when the activity is already finishing.
                if (!isFinishing() && toast != null && toast.isShowing()) {
                    toast.dismiss();
                }
            }
        }, 1000);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_crop;
    }
    
    /**
     * Order matters: the launcher must exist before readIntentPhotos may launch it, and the
     * listeners are set before the first image load triggers a preview.
     */
    @Override
    protected void init() {
        // 注册图片选择启动器
        registerPhotoPicker();
        
        // 设置监听器
        setupListeners();
        
        // 读取Intent传入的照片
        readIntentPhotos();
    }
    
    /**
     * 按钮点击事件：重新选择照片
     */
    @OnClick({R.id.tv_reselect})
    void onReselectClick() {
        launchPhotoPicker();
    }
    
    /**
     * 按钮点击事件：保存
     */
    @OnClick({R.id.tv_save})
    void onSaveClick() {
        // No crop exists until an image has loaded.
        if (croppedBitmap == null) {
            showToast(QMUITipDialog.Builder.ICON_TYPE_FAIL, "裁剪失败，请重试");
            return;
        }
        
        // 显示加载中
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord("正在保存...");
        // Kept in a field so onPostExecute, back on the main thread, can dismiss it.
        progressDialog = builder.create();
        progressDialog.show();
        
        // 异步保存文件
        saving = true;
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so only the compression and the file write leave the UI thread.
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return saveCroppedImage();
            }
            
            @Override
            protected void onPostExecute(File file) {
                // Cleared first so that a later onDestroy recycles the bitmaps again.
                saving = false;
                // Left while saving: the file is kept, and no dialog or viewer opens on the closed
                // screen.
                if (isDestroyed()) {
                    return;
                }
                // 隐藏加载中
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
                if (file != null) {
                    // 通知系统相册更新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scan broadcast asks the media scanner to index the file so it appears in
                    // the gallery.
                    intent.setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                    
                    // 显示保存成功提示
                    showToast(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, "保存成功");
                    
                    // 自动查看图片
                    Uri contentUri = FileProvider.getUriForFile(
                            PhotoCropActivity.this,
                            getPackageName() + ".fileprovider",
                            file
                    );
                    // The viewer receives a content URI from FileProvider with a read grant, since
                    // file URIs cannot be handed to other apps on current Android. The authority
                    // must match the provider declared for this package.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(contentUri, "image/*");
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(viewIntent);
                    
                    // 关闭当前页面
                    finish();
                } else {
                    // The activity stays open on failure so the user can try again.
                    showToast(QMUITipDialog.Builder.ICON_TYPE_FAIL, "保存失败");
                }
            }
        }.execute();
    }
    
    @Override
    protected void onDestroy() {
        // Pending tip dismissals are dropped first, then both bitmaps are recycled to free their
        // pixel memory, unless a save still uses them.
        super.onDestroy();
        // 移除所有待执行的回调
        handler.removeCallbacksAndMessages(null);
        if (saving) {
            return;
        }
        // 释放位图资源
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
    }
}
