/*
 * Shows system notices as rows with a title, a shortened body and a date, and keeps a view holder
 * in each recycled row's tag. When the title or the body is long enough to be cut, a more button
 * appears. Its click opens SysInfoDetailActivity with the full title, content and date of that
 * row, using the Activity held weakly since construction. The last bound title and content are
 * also left in the public fields title and content.
 */
package com.pelvania.changxiba.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.SysInfoDetailActivity;
import com.pelvania.changxiba.android.fragment.network.GetSysInfoRequest;
import com.hb.views.PinnedSectionListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 系统消息列表适配器
 */
public class SysInfoListAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    private List<GetSysInfoRequest.informationModel> list;
    private Context context;
    /**
     * Overwritten by every getView call, so it holds the title of the row bound most recently, not
     * of any selected row.
     */
    public String title;
    public String content;
    public String infodate;
    private boolean edit;
    /**
     * get() returns null once the activity has been collected, and that value is passed to open as
     * it is.
     */
    private WeakReference<Activity> weak;

    /**
     * 注入数据,上下文
     */
    public SysInfoListAdapter(Context context, List<GetSysInfoRequest.informationModel> list) {
        super();
        this.context = context;
        this.list = list;
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        this.weak = new WeakReference<Activity>((Activity) context);

    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEdit() {
        return edit;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;
        GetSysInfoRequest.informationModel model = list.get(position);
        // Recycled rows reuse the holder stored in their tag; only a new row inflates the layout
        // and creates a holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sysinfo_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        this.title = model.informationtitle;
        this.content = model.informationcontent;
        // The more button appears when the title or the content is cut, at 17 characters or more.
        // The shown part is the first 16 characters plus "...", so a 20-character title shows 16
        // characters and "...".
        if (model.informationtitle.length() >= 17 || model.informationcontent.length() >= 17) {
            holder.moresysinfobtn.setVisibility(View.VISIBLE);
            // The listener reads list.get(position) at click time, so it opens whatever entry sits
            // at that index when clicked.
            holder.moresysinfobtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SysInfoDetailActivity.open(weak.get(), list.get(position).informationtitle, list.get(position).informationcontent, list.get(position).information_date);
                }
            });
            holder.sysinfotitle.setText(model.informationtitle.length() >= 17 ? model.informationtitle.substring(0, 16) + "..." : model.informationtitle);
        } else {
            // Short rows hide the button; a listener left from an earlier bind of this recycled
            // row stays attached but cannot be reached while the button is gone.
            holder.moresysinfobtn.setVisibility(View.GONE);
            holder.sysinfotitle.setText(model.informationtitle);
        }
        // The body is cut on its own length, apart from the title. A 10-character title with a
        // 30-character body shows the button, all 10 title characters, and a body of 16 characters
        // plus dots.
        if (model.informationcontent.length() >= 17) {
            holder.sysinfodesc.setText(model.informationcontent.substring(0, 16) + "...");
        } else {
            holder.sysinfodesc.setText(model.informationcontent);
        }
        holder.sysinfodate.setText(model.information_date);


        return view;
    }


    @Override
    public boolean isItemViewTypePinned(int type) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types are declared and none is pinned by isItemViewTypePinned.
        return 2;
    }

    public static class ViewHolder {

        private TextView sysinfotitle;
        private TextView sysinfodate;
        private TextView sysinfodesc;
        private RelativeLayout moresysinfobtn;

        public ViewHolder(View view) {
            sysinfotitle = (TextView) view.findViewById(R.id.sysinfotitle);
            sysinfodate = (TextView) view.findViewById(R.id.sysinfodate);
            sysinfodesc = (TextView) view.findViewById(R.id.sysinfodesc);
            moresysinfobtn = (RelativeLayout) view.findViewById(R.id.moresysinfobtn);
        }
    }

    /**
     * Holds a warning list and an information list; the accessors return the stored references
     * directly.
     */
    public class Result {
        private List<GetSysInfoRequest.warninfoModel> warninfolist;
        private List<GetSysInfoRequest.informationModel> list;

        public List<GetSysInfoRequest.warninfoModel> warninfolist() {
            return this.warninfolist;
        }

        public List<GetSysInfoRequest.informationModel> list() {
            return list;
        }
    }
}
