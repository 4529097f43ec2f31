/*
 * Adds pull-up "load more" to SwipeRefreshLayout for a direct ListView child. dispatchTouchEvent
 * records where a gesture starts and, on release after an upward drag, asks canPushRefresh whether
 * the list is at its end and idle. If so, it shows a loading footer through setPushRefreshing and
 * calls the listener. The pushRefreshing flag stays set until the caller calls
 * setPushRefreshing(false), and no further load can start while it is set.
 */
package com.belrerel.yanwenzi.business.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新（SwipeRefreshLayout）加上拉加载更多：列表已到底部时再向上拉，回调 OnPushRefreshListener，
 * 加载期间在列表底部显示“正在加载…”。
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnPushRefreshListener {
        void onPushRefresh();
    }

    /**
     * Null means no listener is set; canPushRefresh then never allows a load.
     */
    private OnPushRefreshListener pushRefreshListener;
    /**
     * Set when a load starts and cleared only by the caller; while true, further pull-ups are
     * ignored.
     */
    private boolean pushRefreshing;
    /**
     * Created lazily once and reused across loads, so removeFooterView can find the same instance.
     */
    private TextView footerView;
    /**
     * Y position of the last ACTION_DOWN, compared on ACTION_UP to measure the drag.
     */
    private float downY;
    private final int touchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPushRefreshListener(OnPushRefreshListener listener) {
        this.pushRefreshListener = listener;
    }

    /**
     * The flag is updated even when there is no ListView child; only the footer step is skipped.
     */
    public void setPushRefreshing(boolean refreshing) {
        pushRefreshing = refreshing;
        ListView listView = findListView();
        if (listView == null) {
            return;
        }
        if (footerView == null) {
            footerView = new TextView(getContext());
            footerView.setText("正在加载…");
            footerView.setTextColor(Color.DKGRAY);
            footerView.setGravity(Gravity.CENTER);
            // 12dp in pixels, for example 24px at density 2.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            footerView.setPadding(padding, padding, padding, padding);
        }
        // Removing first keeps a second true call from adding the footer twice, and a false call
        // leaves no footer at all.
        listView.removeFooterView(footerView);
        if (refreshing) {
            // Passing false for isSelectable means the footer cannot be clicked or selected as a
            // list item.
            listView.addFooterView(footerView, null, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // downY minus upY is positive only when the finger moved up; the move must be
                // larger than the touch slop so that a tap does not trigger a load.
                if (downY - event.getY() > touchSlop && canPushRefresh()) {
                    setPushRefreshing(true);
                    pushRefreshListener.onPushRefresh();
                }
                break;
            default:
                break;
        }
        // Every event still reaches SwipeRefreshLayout, so pull-down refresh and list scrolling
        // keep working.
        return super.dispatchTouchEvent(event);
    }

    private boolean canPushRefresh() {
        ListView listView = findListView();
        // A load starts only when no pull-up or pull-down refresh is running and the last row is
        // visible. For example, with 20 rows it starts when getLastVisiblePosition is 19.
        return pushRefreshListener != null && !pushRefreshing && !isRefreshing() && listView != null
                && listView.getAdapter() != null && listView.getCount() > 0
                && listView.getLastVisiblePosition() == listView.getCount() - 1;
    }

    /**
     * Only direct children are searched, and the first ListView found wins; a list nested inside
     * another layout is not found.
     */
    private ListView findListView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
        }
        return null;
    }
}
