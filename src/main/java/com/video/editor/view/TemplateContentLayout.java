/*
 * Compound view that inflates a fixed template layout into itself and keeps references to its
 * frame and nine image slots, exposed both as public fields and through getters. Every constructor
 * runs the same inflation, so the references are set however the view is created. Touch dispatch
 * is wrapped so that an exception thrown while delivering a touch to the children is swallowed and
 * reported as not handled.
 */
package com.video.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.editor.cool.R;

public class TemplateContentLayout extends FrameLayout {
    private View rootView;
    public FrameLayout templateLayout;
    public ImageView leftTopView;
    public ImageView topView;
    public ImageView rightTopView;
    public ImageView leftBottomView;
    public ImageView bottomView;
    public ImageView rightBottomView;
    public ImageView middleView;
    public ImageView filterView;
    public ImageView squareView;

    public TemplateContentLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TemplateContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TemplateContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching to this view makes inflate return this same view, so the lookups below search
        // the freshly added children; an id missing from the layout leaves its field null.
        rootView = LayoutInflater.from(context).inflate(R.layout.template_layout, this, true);
        templateLayout = rootView.findViewById(R.id.template_layout_1);
        leftTopView = rootView.findViewById(R.id.template_left_top_1);
        topView = rootView.findViewById(R.id.template_top_1);
        rightTopView = rootView.findViewById(R.id.template_right_top_1);
        leftBottomView = rootView.findViewById(R.id.template_left_bottom_1);
        bottomView = rootView.findViewById(R.id.template_bottom_1);
        rightBottomView = rootView.findViewById(R.id.template_right_bottom_1);
        middleView = rootView.findViewById(R.id.template_middle_1);
        filterView = rootView.findViewById(R.id.template_filter_1);
        squareView = rootView.findViewById(R.id.template_square_view_1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false after any exception reports the event as unconsumed rather than letting
        // the exception propagate up the view hierarchy.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }


    public ImageView getBottomView() {
        return bottomView;
    }

    public ImageView getFilterView() {
        return filterView;
    }

    /**
     * Returns the inner frame found by template_layout_1, not this view itself.
     */
    public FrameLayout getFrameLayoutView() {
        return templateLayout;
    }

    public ImageView getLeftBottomView() {
        return leftBottomView;
    }

    public ImageView getLeftTopView() {
        return leftTopView;
    }

    public ImageView getMiddleView() {
        return middleView;
    }

    public ImageView getRightBottomView() {
        return rightBottomView;
    }

    public ImageView getRightTopView() {
        return rightTopView;
    }

    public ImageView getSquareView() {
        return squareView;
    }

    public ImageView getTopView() {
        return topView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
