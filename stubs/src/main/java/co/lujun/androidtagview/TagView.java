// Stand-in for AndroidTagView (not served): one tag, a rounded TextView; with a cross, a tap on its right end is a cross click.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Unlike AndroidTagView, whose TagView extends View and draws its text, background and cross on a
 * canvas, this one is a TextView with a GradientDrawable background and the cross appended as
 * text.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private static final String CROSS = "  \u00d7";

    private final String text;
    private final boolean enableCross;
    private OnTagClickListener listener;
    private float downX;

    public TagView(Context context, String text, boolean enableCross) {
        super(context);
        this.text = text;
        this.enableCross = enableCross;
        float density = getResources().getDisplayMetrics().density;
        setText(enableCross ? text + CROSS : text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF666666);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke((int) Math.max(1, density), 0xFFCCCCCC);
        background.setCornerRadius(14 * density);
        setBackground(background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                int position = position();
                if (TagView.this.enableCross && downX > getWidth() - getPaddingRight() - getPaint().measureText(CROSS)) {
                    listener.onTagCrossClick(position);
                } else {
                    listener.onTagClick(position, TagView.this.text);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(position(), TagView.this.text);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return super.onTouchEvent(event);
    }

    public String getTagText() {
        return text;
    }

    void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private int position() {
        return getParent() instanceof TagContainerLayout ? ((TagContainerLayout) getParent()).indexOfChild(this) : -1;
    }
}
