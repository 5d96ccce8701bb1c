/*
 * Stand-in for MagicShow's filter view (a GPU renderer, not served): it shows the bitmap it is
 * given and hands it back; a chosen filter is kept but not rendered.
 */
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import lib.filter.core.filters.helper.types.FilterType;

public class MagicImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private FilterType filter = FilterType.NONE;

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setFilter(FilterType filter) {
        this.filter = filter;
        refresh();
    }

    /**
     * Draws the image again with the current filter.
     */
    public void refresh() {
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
