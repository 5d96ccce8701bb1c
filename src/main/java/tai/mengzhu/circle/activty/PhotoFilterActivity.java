/*
 * Lets the user pick one photo, from the SELECTED_PHOTOS extra or the picker, show it in a
 * MagicImageView and apply one entry of FILTERS chosen from a horizontal list. The list adapter
 * reports a tapped position to applyFilter, which sets the filter, moves the highlight and calls
 * refreshPreview, which copies the view's bitmap into a small thumbnail after 300 ms. Saving
 * writes the view's bitmap as a JPEG under the public Pictures folder on an AsyncTask, then
 * triggers a media scan and opens the file in a viewer; tapping the thumbnail writes a cache copy
 * and opens that. sourceBitmap is shared by loading, saving and onDestroy, and the saving flag
 * keeps onDestroy from recycling it mid-save.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zero.magicshow.core.widget.MagicImageView;

import lib.filter.core.filters.helper.types.FilterType;
import lib.filter.core.utils.labels.FilterLabels;
import lib.media.picker.entity.PickerConfig;
import lib.media.picker.result.PickResult;
import lib.media.picker.result.contract.PickContract;

import tai.mengzhu.circle.ad.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoFilterActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    
    @BindView(R.id.magic_image_view)
    MagicImageView magicImageView;
    
    @BindView(R.id.rv_filter)
    RecyclerView rvFilter;
    
    @BindView(R.id.tv_save)
    TextView tvSave;
    
    @BindView(R.id.iv_preview)
    ImageView ivPreview;
    
    private ActivityResultLauncher<PickerConfig> photoPicker;
    /**
     * Path of the current photo: the first entry of a pick result or of the SELECTED_PHOTOS extra;
     * null until one arrives, in which case loadImage does nothing.
     */
    private String imagePath;
    /**
     * Downsampled decode of imagePath; stays null if no photo was chosen or decoding failed, and
     * onSaveClick checks it before saving.
     */
    private Bitmap sourceBitmap;
    
    private FilterAdapter filterAdapter;
    
    // 成员变量
    private QMUITipDialog loadingDialog;
    /**
     * True from the save click until onPostExecute: the worker is compressing the view's bitmap,
     * which may be sourceBitmap itself, so onDestroy must not recycle it.
     */
    private boolean saving = false;
    /**
     * Created with the activity, so its runnables run on the main thread; onDestroy drops any
     * still pending.
     */
    private Handler uiHandler = new Handler();

    /**
     * 常用滤镜列表，包含各种风格的滤镜效果
     */
    private static final FilterType[] FILTERS = {
            FilterType.NONE,
            // 白猫黑猫特效
            FilterType.WHITECAT,
            FilterType.BLACKCAT,
            
            FilterType.ROMANCE,
            FilterType.SAKURA,
            
            // Instagram经典滤镜
            FilterType.AMARO,
            FilterType.BRANNAN,
            FilterType.BROOKLYN,
            FilterType.EARLYBIRD,
            FilterType.FREUD,
            FilterType.HEFE,
            FilterType.HUDSON,
            FilterType.INKWELL,
            FilterType.KEVIN,
            FilterType.N1977,
            FilterType.NASHVILLE,
            FilterType.PIXAR,
            FilterType.RISE,
            FilterType.SIERRA,
            FilterType.SUTRO,
            FilterType.VALENCIA,
            FilterType.WALDEN,
            FilterType.XPROII,
            
            // 色彩调整滤镜
            FilterType.CALM,
            FilterType.COOL,
            FilterType.EMERALD,
            FilterType.EVERGREEN,
            FilterType.FAIRYTALE,
            FilterType.HEALTHY,
            FilterType.LATTE,
            FilterType.SUNRISE,
            FilterType.SUNSET,
            FilterType.TENDER,
            
            // 复古特效
            FilterType.ANTIQUE,
            FilterType.NOSTALGIA,
            
            // 图片质感特效
            FilterType.CRAYON,
            FilterType.SKETCH
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_filter;
    }

    /**
     * registerPicker must run first because loadInitialImage may call launchPicker at once, which
     * needs photoPicker; setupTopBar also builds filterAdapter before any image or filter is
     * applied.
     */
    @Override
    protected void init() {
        // 注册图片选择器
        registerPicker();
        
        // 初始化头部
        setupTopBar();
        
        // 初始化图片
        loadInitialImage();
    }

    /**
     * Also builds the filter list, so the list exists as soon as the top bar is set up.
     */
    private void setupTopBar() {
        topbar.setTitle("照片滤镜");
        
        // 添加返回按钮
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(this::onBackClick);
        
        // 初始化滤镜列表
        setupFilterList();
    }

    /**
     * Adapter positions are indices into FILTERS and go straight to applyFilter, so the list order
     * and the filter order are the same array.
     */
    private void setupFilterList() {
        // 设置水平列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        rvFilter.setLayoutManager(layoutManager);
        
        // 设置适配器
        filterAdapter = new FilterAdapter();
        rvFilter.setAdapter(filterAdapter);
        
        // 设置点击监听
        filterAdapter.setOnFilterSelectedListener(this::applyFilter);
    }

    /**
     * Results arrive in onImagePicked; the launcher is what launchPicker uses for both the first
     * pick and a reselect.
     */
    private void registerPicker() {
        photoPicker = registerForActivityResult(
                new PickContract(),
                this::onImagePicked);
    }

    /**
     * Only the first path is used; a cancelled or empty result leaves imagePath and the shown
     * image unchanged.
     */
    private void onImagePicked(PickResult result) {
        if (result.isSuccess() && result.getPaths() != null && !result.getPaths().isEmpty()) {
            // 获取图片路径
            imagePath = result.getPaths().get(0);
            // 加载图片
            loadImage();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Asks for a single photo; the result comes back through onImagePicked.
     */
    private void launchPicker() {
        PickerConfig pickerConfig = new PickerConfig();
        pickerConfig.applyDefaults();
        pickerConfig.setSelectMode(1);
        pickerConfig.setMaxCount(1);
        pickerConfig.setSelectMode(5);
        photoPicker.launch(pickerConfig);
    }

    // 优先使用传入的图片，否则打开图片选择器
    private void loadInitialImage() {
        Intent intent = getIntent();
        // With the extra present but null or empty, nothing is loaded and the picker does not
        // open; the user must tap reselect to choose a photo.
        if (intent != null && intent.hasExtra("SELECTED_PHOTOS")) {
            // Untyped list; the first element is cast to String, so any other element type throws
            // ClassCastException here.
            ArrayList selectedPhotos = (ArrayList) intent.getSerializableExtra("SELECTED_PHOTOS");
            if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                imagePath = (String) selectedPhotos.get(0);
                loadImage();
            }
        } else {
            launchPicker();
        }
    }

    /**
     * Two decodes: the first only reads the dimensions into options, the second decodes pixels at
     * the chosen sample size. If the second returns null, sourceBitmap becomes null while the view
     * keeps its previous image.
     */
    private void loadImage() {
        if (imagePath != null) {
            // 设置图像加载选项
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            
            options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
            options.inJustDecodeBounds = false;
            
            sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
            
            if (sourceBitmap != null) {
                magicImageView.setImageBitmap(sourceBitmap);
                
                // 加载图片后更新预览图片
                refreshPreview();
            }
        }
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at least the requested size.
     * Example 4000x3000 with 1024: halves are 2000x1500; at 1 both pass, so 2; at 2, 1000 < 1024,
     * stop, giving 2 and a 2000x1500 decode. For 1500x800 the loop never doubles, so 1. A failed
     * bounds read leaves negative sizes and also gives 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
    }

    /**
     * position must be within FILTERS; it only comes from the adapter, whose item count is
     * FILTERS.length.
     */
    private void applyFilter(int position) {
        FilterType filterType = FILTERS[position];
        magicImageView.setFilter(filterType);
        
        // 更新适配器中的选中状态
        filterAdapter.setSelectedIndex(position);
        
        // 添加延时调用，确保滤镜已应用
        refreshPreview();
    }

    /**
     * A debounced click handler; the null check stops a save when no photo has been decoded.
     */
    @OnClick(R.id.tv_save)
    void onSaveClick() {
        if (sourceBitmap == null) {
            showTipDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "图片加载失败，请重试");
            return;
        }
        
        // 创建加载对话框
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING); // 正在加载
        builder.setTipWord("正在保存...");
        // Kept in a field so onPostExecute, running later on the main thread, can dismiss it.
        loadingDialog = builder.create();
        loadingDialog.show();
        
        // 使用AsyncTask处理保存操作
        saving = true;
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                // 保存滤镜图片
                return saveFilteredImage();
            }

            @Override
            protected void onPostExecute(File savedFile) {
                saving = false;
                // Left while saving: the file is kept, and no dialog or viewer opens on the closed
                // screen.
                if (isDestroyed()) {
                    return;
                }
                // 关闭加载对话框
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                
                // A null file means no bitmap was available or writing failed, and the failure
                // branch runs instead.
                if (savedFile != null) {
                    // 通知媒体库刷新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scan broadcast lets the gallery list the new file.
                    mediaScanIntent.setData(Uri.fromFile(savedFile));
                    sendBroadcast(mediaScanIntent);
                    
                    // 显示成功提示
                    QMUITipDialog.Builder builder = new QMUITipDialog.Builder(PhotoFilterActivity.this);
                    builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
                    builder.setTipWord("保存成功");
                    final QMUITipDialog successDialog = builder.create();
                    successDialog.show();
                    
                    // 创建图片URI
                    Uri fileUri = FileProvider.getUriForFile(PhotoFilterActivity.this,
                            getPackageName() + ".fileprovider", savedFile);
                    
                    // 准备查看图片的Intent
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(fileUri, "image/*");
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    
                    // 延迟关闭弹窗并启动查看图片
                    uiHandler.postDelayed(new Runnable() {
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
                    // 显示失败提示
                    QMUITipDialog.Builder builder = new QMUITipDialog.Builder(PhotoFilterActivity.this);
                    builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
                    builder.setTipWord("保存失败");
                    builder.create().show();
                }
            }
        }.execute();
    }

    /**
     * 保存滤镜后的图片
     * @return 保存的文件
     */
    private File saveFilteredImage() {
        // Runs inside doInBackground. After refresh it waits 500 ms before reading the view's
        // bitmap, and the file name uses the current time in milliseconds. If the folder cannot be
        // made, FileOutputStream throws, and the IOException branch returns null.
        try {
            // 强制刷新滤镜效果
            magicImageView.refresh();
            
            // 添加延时，确保滤镜效果应用完成
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // 获取最终的滤镜结果
            Bitmap filteredBitmap = magicImageView.getBitmap();
            
            // 创建保存目录
            File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/移木大师/滤镜");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            
            // 生成文件名
            String fileName = "filtered_" + System.currentTimeMillis() + ".jpg";
            File file = new File(saveDir, fileName);
            
            if (filteredBitmap != null) {
                // 保存图片
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // JPEG at quality 90 of 0 to 100; the stream is closed by the
                    // try-with-resources block.
                    filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                }
                return file;
            }
            
            return null;
        } catch (IOException e) {
            Log.e("PhotoFilterActivity", "Error saving filtered image", e);
            return null;
        }
    }

    // 显示提示，1秒后自动关闭
    private void showTipDialog(int iconType, String tip) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(iconType);
        builder.setTipWord(tip);
        final QMUITipDialog dialog = builder.create();
        dialog.show();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1000);
    }

    @OnClick(R.id.tv_reselect)
    void onReselectClick() {
        launchPicker();
    }
    
    /**
     * saveTempPreview runs on the click's thread, so its 500 ms wait passes before the viewer
     * starts.
     */
    @OnClick(R.id.iv_preview)
    void onPreviewClick() {
        // 保存当前滤镜图片到临时文件
        File tempFile = saveTempPreview();
        if (tempFile != null) {
            // 创建Uri
            Uri fileUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", tempFile);
            
            // 创建查看图片的Intent
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(fileUri, "image/*");
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            // 启动查看图片Intent
            startActivity(viewIntent);
        }
    }
    
    /**
     * 保存临时图片用于预览
     * @return 保存的文件
     */
    private File saveTempPreview() {
        // Same steps as saveFilteredImage, but writes to the app cache folder temp_images, which
        // the FileProvider paths must also cover.
        try {
            // 强制刷新滤镜效果
            magicImageView.refresh();
            
            // 添加延时，确保滤镜效果应用完成
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // 获取最终的滤镜结果
            Bitmap filteredBitmap = magicImageView.getBitmap();
            
            // 创建临时缓存目录
            File cacheDir = new File(getCacheDir(), "temp_images");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            
            // 生成文件名
            File file = new File(cacheDir, "preview_" + System.currentTimeMillis() + ".jpg");
            
            if (filteredBitmap != null) {
                // 保存图片
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                }
                return file;
            }
            
            // Without a bitmap no file was written, so there is nothing to view.
            return null;
        } catch (IOException e) {
            Log.e("PhotoFilterActivity", "Error saving preview to temp file", e);
            return null;
        }
    }

    // 滤镜选择回调接口
    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    /**
     * 滤镜列表适配器
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        
        /**
         * Starts at 0, the NONE entry of FILTERS, so the unfiltered item is highlighted before any
         * tap.
         */
        private int selectedIndex = 0;
        private OnFilterSelectedListener filterListener;
        
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.filter_item, parent, false);
            return new FilterViewHolder(itemView);
        }
        
        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            // position is captured by the click lambda; setSelectedIndex rebinds every item, and
            // FILTERS never changes, so captured positions stay correct.
            FilterType filterType = FILTERS[position];
            
            // 设置滤镜预览图
            holder.iconView.setImageResource(FilterLabels.getFilterThumb(filterType));
            
            // 设置滤镜名称
            holder.nameView.setText(FilterLabels.getFilterName(filterType));
            
            // 设置选中状态
            holder.selectedView.setVisibility(
                    position == selectedIndex ? View.VISIBLE : View.GONE);
            
            // 设置点击事件
            holder.itemView.setOnClickListener(v -> {
                notifyFilterSelected(position, v);
            });
        }
        
        @Override
        public int getItemCount() {
            return FILTERS.length;
        }
        
        public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
            this.filterListener = listener;
        }
        
        /**
         * notifyDataSetChanged rebinds all items, hiding the old highlight and showing the new one
         * in one pass.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
        
        /**
         * Before a listener is set, taps are ignored.
         */
        private void notifyFilterSelected(int position, View view) {
            if (filterListener != null) {
                filterListener.onFilterSelected(position);
            }
        }
        
        /**
         * 滤镜项ViewHolder
         */
        class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            ImageView selectedView;
            
            /**
             * The ids come from filter_item; findViewById returns null for any id that layout
             * lacks.
             */
            FilterViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_filter_thumb);
                nameView = itemView.findViewById(R.id.tv_filter_name);
                selectedView = itemView.findViewById(R.id.iv_filter_selected);
            }
        }
    }
    
    // 刷新预览图片
    private void refreshPreview() {
        if (sourceBitmap != null) {
            // 确保滤镜已应用
            magicImageView.refresh();
            
            // 添加延时以确保应用完成
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置预览图片
                    Bitmap filteredBitmap = magicImageView.getBitmap();
                    if (filteredBitmap != null) {
                        // 缩放到合适大小
                        int width = ivPreview.getWidth();
                        int height = ivPreview.getHeight();
                        if (width <= 0 || height <= 0) {
                            width = 300;
                            height = 200;
                        }
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(filteredBitmap, width, height, true);
                        ivPreview.setImageBitmap(scaledBitmap);
                    }
                }
            }, 300);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 清除所有Handler消息
        uiHandler.removeCallbacksAndMessages(null);
        
        // 在Activity销毁时释放资源
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && !saving) {
            sourceBitmap.recycle();
        }
    }
}
