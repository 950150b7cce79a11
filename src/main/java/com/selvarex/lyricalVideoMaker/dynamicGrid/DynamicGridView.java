package com.selvarex.lyricalVideoMaker.dynamicGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView whose cells can be reordered by dragging. In edit mode the dragged cell follows the
 * finger: each time it passes over another cell the adapter moves it there. Out of edit mode it
 * behaves as a plain GridView.
 */
public class DynamicGridView extends GridView {
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private OnDragListener dragListener;
    private OnDropListener dropListener;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enters edit mode with the cell at position as the dragged one.
     */
    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        dragListener = onDragListener;
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        dropListener = onDropListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && dragPosition != INVALID_POSITION && position != dragPosition) {
                    int oldPosition = dragPosition;
                    ((CheeseDynamicAdapter) getAdapter()).reorderItems(oldPosition, position);
                    dragPosition = position;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(oldPosition, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel resets the grid's own touch state (pressed cell, pending long press)
                // without letting the lift count as a click.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                break;
        }
        return true;
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }
}
