/*
 * Shows each drawable resource id from DataProvider.getWatermarks as the image in an
 * item_watermark row.
 */
package tai.mengzhu.circle.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dashi.yhjm.R;

import tai.mengzhu.circle.data.DataProvider;

public class WatermarkAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public WatermarkAdapter() {
        super(R.layout.item_watermark, DataProvider.getWatermarks());
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
    }
}
