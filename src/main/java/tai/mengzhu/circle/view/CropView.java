package tai.mengzhu.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The audio's length as a bar with two handles that the user drags to choose the part to keep.
 * Every move reports the range in milliseconds to the listener.
 */
public class CropView extends View {

    public interface CropListener {
        void onCropRangeChanged(int from, int to);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropListener listener;
    private int duration;
    private float handleWidth;
    private float start;
    private float end;
    private boolean draggingStart;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the handles and puts them at both ends; call it once the view has been laid out.
     */
    public void initSize() {
        handleWidth = getHeight() / 3f;
        start = handleWidth;
        end = getWidth() - handleWidth;
        invalidate();
    }

    public void setDuration(int duration, CropListener listener) {
        this.duration = duration;
        this.listener = listener;
        initSize();
    }

    private int toMs(float x) {
        float track = getWidth() - 2 * handleWidth;
        return track <= 0 ? 0 : Math.round((x - handleWidth) / track * duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        float x = Math.max(handleWidth, Math.min(getWidth() - handleWidth, event.getX()));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingStart = Math.abs(x - start) < Math.abs(x - end);
        }
        if (draggingStart) {
            start = Math.min(x, end);
        } else {
            end = Math.max(x, start);
        }
        invalidate();
        listener.onCropRangeChanged(toMs(start), toMs(end));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(handleWidth, h / 3, getWidth() - handleWidth, h * 2 / 3, paint);
        paint.setColor(Color.parseColor("#1976D2"));
        canvas.drawRect(start, h / 3, end, h * 2 / 3, paint);
        canvas.drawRect(start - handleWidth, 0, start, h, paint);
        canvas.drawRect(end, 0, end + handleWidth, h, paint);
    }
}
