/*
 * Adds a tappable text header and footer to the list: a header tap starts a refresh, and a footer
 * tap, or reaching the last row while idle with auto load on, starts a load more. Each start sets
 * a busy flag, updates the text and calls the listener once; the owner must call stopRefresh or
 * stopLoadMore when its work ends, since further starts are ignored until then. Refresh is on and
 * load off by default, so the footer stays hidden until setPullLoadEnable(true).
 */
package com.welbevo.app.component.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbevo.app.component.MyScrollview;

/**
 * A list that asks its listener for more items at its end (by a tap on its footer, or by itself
 * when auto load is on) and for a refresh; the home's 7x24 news list.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public MyScrollview scrollview;
    public LinearLayout mNav;

    private IXListViewListener listener;
    private final TextView footer;
    private final TextView header;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private String refreshTime = "";

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // false makes header and footer unselectable; they still count in getCount and shift
        // adapter positions by one for the header.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        updateHeader();
        updateFooter();
        // The list listens to its own scroll state; a later setOnScrollListener call would replace
        // this and stop auto load.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        updateHeader();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        refreshTime = time == null ? "" : time;
        updateHeader();
    }

    public void stopRefresh() {
        refreshing = false;
        updateHeader();
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    private void startRefresh() {
        // A tap while already refreshing, with refresh disabled or with no listener does nothing.
        if (!pullRefreshEnable || refreshing || listener == null) {
            return;
        }
        refreshing = true;
        updateHeader();
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || listener == null) {
            return;
        }
        loading = true;
        updateFooter();
        listener.onLoadMore();
    }

    private void updateHeader() {
        header.setVisibility(pullRefreshEnable ? VISIBLE : GONE);
        // Busy text while refreshing, otherwise the idle label followed by refreshTime.
        header.setText(refreshing ? "正在刷新..." : "点击刷新  " + refreshTime);
    }

    private void updateFooter() {
        footer.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        footer.setText(loading ? "正在加载..." : "查看更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer, so with 20 items the count is 22 and loading starts
        // once position 21, the footer, is visible.
        if (autoLoadEnable && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
