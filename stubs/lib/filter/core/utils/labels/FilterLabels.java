/*
 * Stand-in for the filter library that comes with MagicShow (not served): each filter's name and
 * thumbnail. The thumbnail is one plain placeholder for all filters.
 */
package lib.filter.core.utils.labels;

import com.dashi.yhjm.R;

import lib.filter.core.filters.helper.types.FilterType;

public class FilterLabels {

    public static String getFilterName(FilterType type) {
        switch (type) {
            case NONE: return "原图";
            case WHITECAT: return "白猫";
            case BLACKCAT: return "黑猫";
            case ROMANCE: return "浪漫";
            case SAKURA: return "樱花";
            case CALM: return "平静";
            case COOL: return "冷艳";
            case EMERALD: return "翡翠";
            case EVERGREEN: return "常青";
            case FAIRYTALE: return "童话";
            case HEALTHY: return "健康";
            case LATTE: return "拿铁";
            case SUNRISE: return "日出";
            case SUNSET: return "日落";
            case TENDER: return "温柔";
            case ANTIQUE: return "复古";
            case NOSTALGIA: return "怀旧";
            case CRAYON: return "蜡笔";
            case SKETCH: return "素描";
            case N1977: return "1977";
            default:
                String name = type.name();
                return name.charAt(0) + name.substring(1).toLowerCase();
        }
    }

    public static int getFilterThumb(FilterType type) {
        return R.drawable.filter_thumb;
    }
}
