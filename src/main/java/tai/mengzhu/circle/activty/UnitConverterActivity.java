/*
 * Converts a typed number between units of one of five categories on a screen whose views are
 * injected by ButterKnife. onCreate binds the views, then fills the category spinner and both unit
 * spinners. Changing the category refills the unit spinners from unitNames and recomputes;
 * changing a unit spinner or tapping the convert button also recomputes. updateResult reads the
 * text field and both unit positions, then either sends them through convertTemperature or scales
 * through the category's base unit with conversionFactors. The shared field selectedCategory tells
 * updateResult which row of both tables to use.
 */
package tai.mengzhu.circle.activty;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class UnitConverterActivity extends AppCompatActivity {

        @BindView(R.id.topbar)
        QMUITopBarLayout topBar;

        @BindView(R.id.spinner_category)
        Spinner spinnerCategory;

        @BindView(R.id.spinner_from_unit)
        Spinner spinnerFromUnit;

        @BindView(R.id.spinner_to_unit)
        Spinner spinnerToUnit;

        @BindView(R.id.et_input_value)
        EditText etInputValue;

        @BindView(R.id.tv_result)
        TextView tvResult;

        // 单位分类名称
        private String[] categoryNames = {"长度", "重量", "面积", "体积", "温度"};

        // 各分类下的单位名称
        private String[][] unitNames = {
                // 长度单位
                {"米", "厘米", "毫米", "千米", "英寸", "英尺"},
                // 重量单位
                {"千克", "克", "毫克", "吨", "磅", "盎司"},
                // 面积单位
                {"平方米", "平方厘米", "平方毫米", "公顷", "平方英寸", "平方英尺"},
                // 体积单位
                {"立方米", "立方厘米", "立方毫米", "升", "毫升", "立方英寸"},
                // 温度单位
                {"摄氏度", "华氏度", "开尔文"}
        };

        // 各单位相对基准单位的系数（1 基准单位 = 系数 × 该单位）
        // 例如，第一组是长度分类:
        // 基准单位是米，1米 = 100厘米 = 1000毫米 = 0.001千米 = 39.3701英寸 = 3.28084英尺
        private double[][] conversionFactors = {
                // 长度转换系数 (以米为基准)
                {1, 100, 1000, 0.001, 39.3701, 3.28084},
                // 重量转换系数 (以千克为基准)
                {1, 1000, 1000000, 0.001, 2.20462, 35.274},
                // 面积转换系数 (以平方米为基准)
                {1, 10000, 1000000, 0.0001, 1550, 10.7639},
                // 体积转换系数 (以立方米为基准)
                {1, 1000000, 1000000000, 1000, 1000000, 61023.7},
                // 温度特殊处理，见下面的代码
                {1, 1, 1} // 占位，实际使用特殊处理
        };

        // 当前选中的分类索引
        private int selectedCategory = 0;

        /**
         * No text-change listener is attached to the input field, so an edit shows a new result
         * only after this click or a spinner change.
         */
        @OnClick(R.id.btn_convert)
        public void onConvertClick() {
            updateResult();
        }

        /**
         * Titles the top bar and adds a back image button whose click closes the activity with
         * finish().
         */
        private void setupTopBar() {
            topBar.setTitle("单位换算");
            topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }

        /**
         * The layout must be set before ButterKnife.bind looks up views in it, and setupSpinners
         * uses the bound fields, so it has to follow the bind.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_unit_converter);
            ButterKnife.bind(this);

            setupTopBar();
            setupSpinners();
        }

        /**
         * Fills the category spinner, then fills the unit spinners for category 0 to match the
         * initial selectedCategory, and only then attaches the three selection listeners.
         */
        private void setupSpinners() {
            // 设置分类下拉框
            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, categoryNames);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCategory.setAdapter(categoryAdapter);

            // 默认设置单位下拉框
            updateUnitSpinners(0);

            // 设置分类下拉框监听器
            spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // selectedCategory is updated before the unit spinners are refilled and before
                    // updateResult runs, because updateResult indexes both tables with it and with
                    // the new spinner positions.
                    selectedCategory = position;
                    updateUnitSpinners(position);
                    updateResult(); // 分类变化时更新结果
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // 不需要处理
                }
            });

            // 设置单位下拉框监听器
            spinnerFromUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A change in either unit spinner recomputes at once with the current input.
                    updateResult(); // 单位变化时更新结果
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerToUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateResult(); // 单位变化时更新结果
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Each spinner gets its own adapter over the same unitNames row, so the source and target
         * lists always hold the same units for the category.
         */
        private void updateUnitSpinners(int categoryIndex) {
            // 更新起始单位下拉框
            ArrayAdapter<String> fromUnitAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, unitNames[categoryIndex]);
            fromUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFromUnit.setAdapter(fromUnitAdapter);

            // 更新目标单位下拉框
            ArrayAdapter<String> toUnitAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, unitNames[categoryIndex]);
            toUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerToUnit.setAdapter(toUnitAdapter);

            // 默认选择第二个单位
            if (unitNames[categoryIndex].length > 1) {
                // Sets the target to the second unit so that a new category does not start by
                // converting a unit to itself. The guard only matters for a row with a single
                // unit, and the current tables have none.
                spinnerToUnit.setSelection(1);
            }
        }

        /**
         * Writes either a formatted number or a message to tvResult, using the input text, the two
         * unit positions and selectedCategory.
         */
        private void updateResult() {
            String inputStr = etInputValue.getText().toString();
            // Empty text shows a prompt instead of a number. Whitespace-only text is not empty, so
            // it reaches parseDouble and is reported as invalid.
            if (inputStr.isEmpty()) {
                tvResult.setText("请输入数值");
                return;
            }

            // Only parsing errors are caught. Results are printed with six decimals, so 1
            // milligram to tonnes, 1 / 1000000 × 0.001 = 1e-9, shows as 0.000000.
            try {
                // Double.parseDouble also accepts forms such as "-2.5" and "1e3", so negative
                // values and exponent notation are converted as well.
                double inputValue = Double.parseDouble(inputStr);
                int fromUnitIndex = spinnerFromUnit.getSelectedItemPosition();
                int toUnitIndex = spinnerToUnit.getSelectedItemPosition();

                // Outside temperature, each factor says how many of that unit make one base unit.
                // Dividing by the source factor gives base units, and multiplying by the target
                // factor gives the result: 5 centimetres to inches is 5 / 100 × 39.3701 =
                // 1.968505. A factor row must keep the same positions as the unitNames row for its
                // category.
                double result;

                // 温度特殊处理
                if (selectedCategory == 4) { // 温度分类
                    // Index 4 is temperature. Its scales have offsets, so no single ratio converts
                    // them, and its placeholder factor row is never read.
                    result = convertTemperature(inputValue, fromUnitIndex, toUnitIndex);
                } else {
                    // 其他单位转换：源单位→基准单位→目标单位
                    result = inputValue / conversionFactors[selectedCategory][fromUnitIndex]
                            * conversionFactors[selectedCategory][toUnitIndex];
                }

                // 格式化结果，保留6位小数
                tvResult.setText(String.format("%.6f", result));
            } catch (NumberFormatException e) {
                // Text such as "abc" or "1.2.3" makes parseDouble throw, and that is reported
                // here.
                tvResult.setText("输入数值无效");
            }
        }

        // 温度单位转换
        private double convertTemperature(double value, int fromUnitIndex, int toUnitIndex) {
            // 实现摄氏度、华氏度、开尔文之间的转换
            // 首先转换为摄氏度
            double celsius;
            // Everything is first brought to Celsius, so three source cases and three target cases
            // cover all nine pairs. For example, 212 Fahrenheit gives (212 − 32) × 5 / 9 = 100
            // Celsius, and then 100 + 273.15 = 373.15 Kelvin.
            switch (fromUnitIndex) {
                case 0: // 摄氏度
                    celsius = value;
                    break;
                case 1: // 华氏度
                    // (value - 32) is already a double, so the multiplication by 5 and the
                    // division by 9 are done in floating point, with no integer division.
                    celsius = (value - 32) * 5 / 9;
                    break;
                case 2: // 开尔文
                    celsius = value - 273.15;
                    break;
                // Any other index is read as Celsius input.
                default:
                    celsius = value;
            }

            // 从摄氏度转换为目标单位
            switch (toUnitIndex) {
                case 0: // 摄氏度
                    return celsius;
                case 1: // 华氏度
                    // celsius is a double, so 9 / 5 is not truncated to 1 here.
                    return celsius * 9 / 5 + 32;
                case 2: // 开尔文
                    return celsius + 273.15;
                default:
                    // Any other target index returns the Celsius value unchanged.
                    return celsius;
            }
        }
}
