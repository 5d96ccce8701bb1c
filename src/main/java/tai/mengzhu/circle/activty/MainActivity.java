/*
 * Launcher screen. The search button passes the trimmed text of the box to SearchActivity.start2,
 * and a plain list shows the tool names. Tapping a row opens the screen class at the same position
 * in a second array.
 */
package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dashi.yhjm.R;

/**
 * The launcher: a search box for articles and the list of tools.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Matched to SCREENS by index, so the two arrays must keep the same length and order. For
     * example, position 16 shows "音频投屏" and opens AudioTPActivity.
     */
    private static final String[] NAMES = {"计算器", "BMI计算器", "单位换算", "词典", "手机清理", "WiFi信息",
            "图片压缩", "PDF转图片", "照片滤镜", "照片拼接", "照片裁剪", "文件压缩", "文档压缩", "视频压缩",
            "视频格式转换", "音频格式转换", "音频投屏"};
    private static final Class<?>[] SCREENS = {CalculatorActivity.class, BMICalculatorActivity.class,
            UnitConverterActivity.class, DictionaryActivity.class, PhoneCleanActivity.class,
            WiFiInfoActivity.class, ImageCompressActivity.class, PdfToImageActivity.class,
            PhotoFilterActivity.class, PhotoStitchActivity.class, PhotoCropActivity.class,
            FileCompressActivity.class, DocumentCompressActivity.class, VideoCompressActivity.class,
            VideoTransformActivity.class, TransformActivity.class, AudioTPActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EditText etSearch = findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(
                v -> SearchActivity.start2(this, etSearch.getText().toString().trim()));
        ListView tools = findViewById(R.id.lv_tools);
        tools.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NAMES));
        // position comes from the adapter over NAMES, so it always indexes SCREENS as long as the
        // arrays stay the same length.
        tools.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, SCREENS[position])));
    }
}
