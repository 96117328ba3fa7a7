/*
 * Draws the theme's listDivider drawable as a line under list rows and reserves matching space
 * below each row, but only when built for vertical orientation; any other orientation draws and
 * reserves nothing. Each divider runs from offset pixels right of the list's left padding to its
 * right padding.
 */
package com.dalsalin.imagecapture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a vertical list, inset by offset on the left.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A one-entry attribute array, so obtainStyledAttributes reads only the theme's listDivider,
     * found at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private int mOrientation;
    private int offset;

    public MyDividerItemDecoration(Context context, int orientation, int offset) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // TypedArray instances are pooled and must be recycled once read.
        a.recycle();
        mOrientation = orientation;
        this.offset = offset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation != LinearLayoutManager.VERTICAL) {
            return;
        }
        // Below every visible row but the last one.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A row whose bottom is 120, with bottomMargin 8 and a 2 px divider, gets bounds from
            // 128 to 130, inside the gap getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(parent.getPaddingLeft() + offset, top,
                    parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last one included, gets a bottom gap of the divider's height, which keeps
        // the divider from overlapping the next row.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }
}
