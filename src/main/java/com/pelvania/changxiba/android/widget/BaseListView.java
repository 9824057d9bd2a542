package com.pelvania.changxiba.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.mengle.lib.utils.Utils;

/**
 * Pull-to-refresh list that asks OnLoadListener for a BaseClient and steps through results by page
 * number or item offset. load(true) and a pull down start again at the first page; reaching the
 * end of the list loads the next one while the last response said more may follow.
 */
public class BaseListView extends PullToRefreshPinnedSectionListView {

    public enum Type {
        PAGE, OFFSET;
    }

    /**
     * Next value passed to onLoad: a page number for PAGE, an item offset for OFFSET.
     */
    private int offset = 0;
    private int limit = 10;
    private boolean hasMore = false;
    /**
     * Numbers each request, so that the answer to a request a newer load replaced is dropped.
     */
    private int loadCount = 0;
    private OnLoadListener onLoadListener;

    public BaseListView(Context context) {
        super(context);
        init();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
    }

    public BaseListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
        init();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public interface OnLoadListener {
        BaseClient onLoad(int page, int limit);

        boolean onLoadSuccess(Object response, int page, int limit);

        void onError(String msg);

        Type getRequestType();
    }

    private void init() {
        setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                _load(true);
            }
        });
        setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    _load(false);
                }
            }
        });
    }

    public void load(boolean showProgress) {
        if (showProgress) {
            setRefreshing(true);
        }
        _load(true);
    }

    /**
     * A reset starts PAGE at 1 and OFFSET at 0; otherwise the next page is asked for.
     */
    private void _load(boolean reset) {
        if (onLoadListener == null) {
            return;
        }
        final OnLoadListener listener = onLoadListener;
        final Type type = listener.getRequestType();
        if (reset) {
            offset = type == Type.PAGE ? 1 : 0;
        }
        // Stays false until this request answers, so the end of the list asks for no page meanwhile.
        hasMore = false;
        final int count = ++loadCount;
        final int requested = offset;
        listener.onLoad(requested, limit).request(new BaseClient.RequestHandler() {
            @Override
            public void onSuccess(Object response) {
                if (count != loadCount) {
                    return;
                }
                hasMore = listener.onLoadSuccess(response, requested, limit);
                offset = type == Type.OFFSET ? requested + limit : requested + 1;
            }

            @Override
            public void onComplete() {
                if (count == loadCount) {
                    // Ends the refresh indicator that load() or a pull down started.
                    onRefreshComplete();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (count != loadCount) {
                    return;
                }
                Utils.tip(getContext(), "列表加载失败");
                listener.onError(message);
            }
        });
    }

}
