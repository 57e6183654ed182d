// Stand-in for NineGridImageView (com.jaeger.ninegridimageview.NineGridImageView): a ViewGroup
// that lays out up to nine images as square cells, three to a row (two for four images, one larger
// cell for a single image), and has its adapter make, fill and handle clicks on each.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private List<T> data = new ArrayList<>();
    private int cellSize;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** Shows the first nine items of list, one cell each, through the adapter. */
    public void setImagesData(List<T> list) {
        data = new ArrayList<>(list.subList(0, Math.min(MAX_COUNT, list.size())));
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final ImageView imageView = adapter.generateImageView(getContext());
            final int index = i;
            imageView.setOnClickListener(v -> adapter.onItemImageClick(getContext(), imageView, index, data));
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, data.get(i));
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        cellSize = (inner - 2 * gap) / 3;
        if (count == 1) cellSize = cellSize * 2 + gap;
        int rows = (count + columns() - 1) / columns();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY));
        }
        int height = rows == 0 ? 0 : rows * cellSize + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
            int top = getPaddingTop() + (i / columns) * (cellSize + gap);
            child.layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
