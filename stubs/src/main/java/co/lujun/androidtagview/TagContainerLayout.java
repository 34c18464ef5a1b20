// Stand-in for AndroidTagView (not served): tags as TextViews in a wrapping layout; app:tag_enable_cross="true" gives each tag a cross.
package co.lujun.androidtagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {
    private final int spacing;
    private boolean enableCross;
    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * getResources().getDisplayMetrics().density);
        // Only tag_enable_cross is read here. AndroidTagView also reads its other styleable
        // attributes, such as tag colours and text size, which this stub ignores.
        int crossAttr = getResources().getIdentifier("tag_enable_cross", "attr", context.getPackageName());
        if (attrs != null && crossAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {crossAttr});
            enableCross = a.getBoolean(0, false);
            a.recycle();
        }
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            addTag(tag);
        }
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            tags.add(((TagView) getChildAt(i)).getTagText());
        }
        return tags;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setOnTagClickListener(listener);
        }
    }

    public void addTag(String text) {
        TagView tagView = new TagView(getContext(), text, enableCross);
        tagView.setOnTagClickListener(listener);
        addView(tagView);
    }

    public void removeTag(int position) {
        removeViewAt(position);
    }

    public String getTagText(int position) {
        return ((TagView) getChildAt(position)).getTagText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lineWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > lineWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
