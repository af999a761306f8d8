package com.jalmelio.comicfan.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical fast scroller for a RecyclerView: a handle that follows the list's scroll position
 * and can be dragged, and a bubble beside it showing the text the adapter gives for the item at
 * the handle ({@link BubbleTextGetter}). The bubble shows only while the handle is dragged.
 * The views come from the layout passed to {@link #setViewsToUse(int, int, int)}.
 */
public class FastScroller extends LinearLayout {

    /**
     * Implemented by an adapter to give the bubble text for an adapter position.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    private int height;

    public FastScroller(Context context) {
        super(context);
        init();
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates layout into this view and takes the bubble (a TextView) and the handle from it by
     * their ids. The bubble starts hidden.
     */
    public void setViewsToUse(@LayoutRes int layout, @IdRes int bubbleId, @IdRes int handleId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layout, this, true);
        bubble = findViewById(bubbleId);
        if (bubble != null) {
            bubble.setVisibility(INVISIBLE);
        }
        handle = findViewById(handleId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        updateBubbleAndHandlePosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only on the handle; other touches go on to the list below.
                if (event.getX() < handle.getX()
                        || event.getY() < handle.getY() || event.getY() > handle.getY() + handle.getHeight()) {
                    return false;
                }
                handle.setSelected(true);
                if (bubble != null) {
                    bubble.setVisibility(VISIBLE);
                }
                // fall through: the touch point also positions the list
            case MotionEvent.ACTION_MOVE:
                setBubbleAndHandlePosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                if (bubble != null) {
                    bubble.setVisibility(INVISIBLE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the handle to the list's current scroll position. Does nothing while the handle is
     * being dragged, so the drag is not fought by the scroll it causes.
     */
    public void updateBubbleAndHandlePosition() {
        if (handle == null || recyclerView == null || handle.isSelected()) {
            return;
        }
        int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
        int verticalScrollRange = recyclerView.computeVerticalScrollRange();
        int scrollableRange = verticalScrollRange - recyclerView.getHeight();
        float proportion = scrollableRange > 0 ? (float) verticalScrollOffset / scrollableRange : 0f;
        setBubbleAndHandlePosition(height * proportion);
    }

    /**
     * Scrolls the list to the item at the same proportion of the list as y is of this view's
     * height, and shows that item's bubble text.
     */
    private void setRecyclerViewPosition(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        if (itemCount == 0) {
            return;
        }

        float proportion;
        if (handle.getY() == 0) {
            proportion = 0f;
        } else if (handle.getY() + handle.getHeight() >= height) {
            proportion = 1f;
        } else {
            proportion = y / (float) height;
        }
        int targetPos = getValueInRange(0, itemCount - 1, (int) (proportion * (float) itemCount));

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(targetPos, 0);
        } else {
            recyclerView.scrollToPosition(targetPos);
        }

        if (bubble != null && adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(targetPos));
        }
    }

    /**
     * Centres the handle on y, kept inside this view, and lines the bubble's bottom up with the
     * handle's centre.
     */
    private void setBubbleAndHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        handle.setY(getValueInRange(0, height - handleHeight, (int) (y - handleHeight / 2)));
        if (bubble != null) {
            int bubbleHeight = bubble.getHeight();
            bubble.setY(getValueInRange(0, height - bubbleHeight - handleHeight / 2,
                    (int) (y - bubbleHeight)));
        }
    }

    private static int getValueInRange(int min, int max, int value) {
        int minimum = Math.max(min, value);
        return Math.min(minimum, max);
    }
}
