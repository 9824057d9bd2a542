/*
 * Pull-to-refresh list that loads data in chunks through an OnLoadListener. The listener supplies
 * a BaseClient for the current offset and limit, and on success reports whether more data exists.
 * In PAGE mode the offset starts at 1 and grows by one per load. Otherwise it starts at 0 and
 * grows by limit. A pull gesture loads from the current offset, while load and load2 reset it
 * first.
 */
package com.pelvania.changxiba.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.mengle.lib.utils.Utils;

public class BaseSiXinListView extends PullToRefreshPinnedSectionListView {

    public int offset = 0;
    /**
     * Reset to false at the start of each load and set to the listener's answer on success.
     */
    protected boolean hasMore = false;

    public enum Type {
        PAGE, OFFSET;
    }

    private int limit = 10;
    private OnLoadListener onLoadListener;

    public BaseSiXinListView(Context context) {
        super(context);
        init();
    }


    public BaseSiXinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSiXinListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
    }

    public BaseSiXinListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
        init();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }



    public static class RequestResult {
        private Type type;
        private BaseClient baseClient;

        public RequestResult(Type type, BaseClient baseClient) {
            this.type = type;
            this.baseClient = baseClient;
        }
    }

    public interface OnLoadListener {
        BaseClient onLoad(int offset, int limit);

        boolean onLoadSuccess(Object response, int offset, int limit);

        void onError(String msg);

        Type getRequestType();
    }

    private void init() {
        setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here, so pulling requests the next chunk from the offset the last
                // success left behind.
                _load(false);
            }
        });
    }


    private View mFooterLoading;

    public void load2() {
        _load(true);
    }
    public void load(boolean shwoProgressDialog) {
        // Shows the refresh indicator before a reset load. onRefreshComplete in the handler hides
        // it again.
        setRefreshing(true);
        _load(true);
    }

    private void _load(final boolean reset) {
        // Without a listener the type is null, so a reset falls to the else branch and sets offset
        // to 0.
        final Type type = onLoadListener != null ? onLoadListener.getRequestType() : null;
        hasMore = false;
        if (reset) {
            if (type == Type.PAGE) {
                offset = 1;
            } else {
                offset = 0;
            }
        }
        if (onLoadListener != null) {
            // onLoad must return a non-null client, because request is called on it directly.
            BaseClient httpClient = onLoadListener.onLoad(offset, limit);
            httpClient.request(new BaseClient.RequestHandler() {
                @Override
                public void onSuccess(Object response) {
                    // onLoadSuccess sees the offset before it advances. In OFFSET mode with limit
                    // 10, a load at 0 leaves offset 10. In PAGE mode, page 1 leaves 2. A null type
                    // also steps by one.
                    hasMore = onLoadListener.onLoadSuccess(response, offset, limit);
                    if (type == Type.OFFSET) {
                        offset += limit;
                    } else {
                        offset++;
                    }
                }

                @Override
                public void onComplete() {
                    // Ends the refresh indicator, whatever the outcome.
                    onRefreshComplete();
                }

                @Override
                public void onError(int code, String message) {
                    // The user sees a fixed tip while the listener gets the server message.
                    Utils.tip(getContext(), "列表加载失败");
                    onLoadListener.onError(message);
                }
            });
        }
    }

}
