// Stand-in for the canrefresh pull-to-refresh library (com.canyinghao.canrefresh), which no registry serves.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The first child is the content. A drag down further than the touch slop while the content
 * cannot scroll up calls onRefresh on release; a drag up while it cannot scroll down calls
 * onLoadMore, only while load-more is enabled. No second call comes until refreshComplete /
 * loadMoreComplete. No header or footer is drawn.
 */
public class CanRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private int headStyle;
    private int footStyle;
    private float downY;
    private int pull;

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Kept only: the stand-in draws no header or footer. */
    public void setStyle(int headStyle, int footStyle) {
        this.headStyle = headStyle;
        this.footStyle = footStyle;
    }

    /** Makes this layout the given height in pixels. */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                pull = pullFor(ev.getY() - downY);
                break;
            default:
                break;
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = pullFor(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pull == PULL_DOWN) {
                    refreshing = true;
                    onRefreshListener.onRefresh();
                } else if (pull == PULL_UP) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
                pull = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pull = 0;
                return true;
            default:
                return true;
        }
    }

    /** Which pull a drag of dy pixels starts, or 0 for none. */
    private int pullFor(float dy) {
        if (refreshing || loadingMore) {
            return 0;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > touchSlop && onRefreshListener != null
                && (content == null || !content.canScrollVertically(-1))) {
            return PULL_DOWN;
        }
        if (dy < -touchSlop && loadMoreEnabled && onLoadMoreListener != null
                && (content == null || !content.canScrollVertically(1))) {
            return PULL_UP;
        }
        return 0;
    }
}
