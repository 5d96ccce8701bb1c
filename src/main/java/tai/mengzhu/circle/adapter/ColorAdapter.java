/*
 * Draws each color int from DataProvider as a rounded swatch with a 1dp border in that color,
 * filled only when its position equals selectedPosition.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dashi.yhjm.R;

import tai.mengzhu.circle.data.DataProvider;

public class ColorAdapter extends SingleSelectAdapter<Integer, BaseViewHolder> {

    public ColorAdapter() {
        super(R.layout.item_color, DataProvider.getColors());
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // mutate gives this view its own drawable state, so changing stroke and fill does not
        // alter other views sharing the same background.
        GradientDrawable gd = (GradientDrawable) helper.getView(R.id.iv_item).getBackground().mutate();
        gd.setStroke(SizeUtils.dp2px(1.0F), item);
        gd.setCornerRadius(SizeUtils.dp2px(15.0F));
        // getItemPosition returns the index of the first equal Integer, so a repeated color is
        // always compared at its first position.
        boolean isSelected = getItemPosition(item) == selectedPosition;
        gd.setColor(isSelected ? item : Color.TRANSPARENT);
    }
}
