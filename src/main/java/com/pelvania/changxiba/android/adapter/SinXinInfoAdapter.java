/*
 * Binds a private message thread to list rows, and each entry picks one of three row layouts in
 * getView. An entry with an empty sender id becomes a time row, whose date text comes from
 * ComparaNowTimeWithString. An entry sent by the session user uses the right-hand layout, and any
 * other sender uses the left-hand layout. Message text holding backslash-u escapes goes through
 * decode before display, and a non-empty avatar URL is loaded with the shared ImageLoader.
 */
package com.pelvania.changxiba.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.R;
import com.hb.views.PinnedSectionListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 私信内容列表适配器
 */
public class SinXinInfoAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * The list reference passed in is stored, not copied, and getCount, getItem and getView read
     * it directly, so the caller's changes show on the next refresh.
     */
    private List<SiXinInfoModel> list;

    private Context context;

    /**
     * 注入数据
     *
     * @param context 上下文
     * @param list    数据源
     */
    public SinXinInfoAdapter(Context context, List list) {
        super();
        // The raw List is stored as is, and each element is cast to SiXinInfoModel only when
        // getView reads it. A list of another element type therefore throws ClassCastException
        // there rather than here.
        this.list = list;
        this.context = context;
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
        // Row ids are just positions, so they change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SiXinInfoModel model = list.get(position);
        View view;

        // A new row view is inflated on every call and convertView is not reused. For message rows
        // both ids go through Integer.parseInt, so a non-numeric sender id or session id throws
        // NumberFormatException.
        if(model.senduserid.equals("")){
            view = LayoutInflater.from(context).inflate(R.layout.activity_sixininfo_item_bottom, null);
        } else {
            // 发送者的id
            int sendId = Integer.parseInt(model.senduserid);
            // 当前用户的id
            int currentId = Integer.parseInt(APP.getSession().getSid());
            // 判断如果id == sendId 是 则为用户发送的信息
            if (currentId == sendId) {
                view = LayoutInflater.from(context).inflate(R.layout.activity_sixininfo_item_right, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.activity_sixininfo_item_left, null);
            }
        }


        // The holder is built fresh for this view and not stored; the tag set next is the view's
        // own id, not the holder.
        ViewHolder holder = new ViewHolder(view);
        view.setTag(view.getId());

        // Message rows fill only holder.context and time rows fill only holder.date, matching the
        // layout chosen above.
        if (!model.senduserid.equals("")){
            // 为历史消息内容赋值
            String context = model.msgtext;
            // The test looks for a literal backslash followed by u, so only text that still
            // carries such escapes is decoded.
            if (context.contains("\\u")){
                context = decode(context);
            }
            holder.context.setText(context);
        } else {
            // 按与系统当前时间的差距显示时间
            String time = ComparaNowTimeWithString(model.createtime);
            holder.date.setText(time);
        }

        // 判断用户的头像是否为空
        if (!model.singerimgurl.equals("")) {
            // Only a non-empty URL is loaded; with an empty one the image view keeps what the
            // freshly inflated layout shows.
            ImageLoader.getInstance().displayImage(model.singerimgurl, holder.img, APP.DisplayOptions.IMG.getOptions());
        }

        return view;
    }

    /**
     * 功能描述:Unicode转字符串
     *
     * @param s Unicode
     * @return String
     */
    public static String decode(String s) {
        // Each match is replaced by the char whose code is its four hex digits; for example 0041
        // parses to 65 and becomes one char. Text between and after matches is copied unchanged by
        // appendReplacement and appendTail.
        Matcher m = reUnicode.matcher(s);
        StringBuffer sb = new StringBuffer(s.length());
        while (m.find()) {
            m.appendReplacement(sb, Character.toString((char) Integer.parseInt(m.group(1), 16)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Matches a backslash, a u and exactly four hex digits of either case, and captures the
     * digits. The doubled backslashes in the literal become one escaped backslash in the regex.
     */
    private static final Pattern reUnicode = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * 按与当前时间的差距截取时间字符串:
     * 不同年:原样返回
     * 不同月或不同日:月-日 时:分
     * 同一天:时:分
     */
    @SuppressLint("SimpleDateFormat")
    private String ComparaNowTimeWithString(String lastString) {
        // Both times are compared as yyyy-MM-dd HH:mm:ss strings by fixed character positions.
        // lastString must follow that layout and be at least 16 characters long, or substring
        // throws.
        Date nowDate = new Date();//实例化当前日期
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//给当前时间格式
        String nowStirng = df.format(nowDate); // 将日期转换为字符串显示的内容
        int year1, year2, month1, month2, day1, day2, hours1, hours2, minutes1, minutes2;
        year1 = Integer.parseInt(nowStirng.substring(0, 4));//获取当前时间字符串中的年
        year2 = Integer.parseInt(lastString.substring(0, 4)); //获取传过来的时间字符串的年
        // Only a strictly earlier year keeps the full string; the same year or a later one falls
        // through to the month check.
        if (year1 - year2 > 0) {
            // 大于一年的保留完整时间
        } else {
            month1 = Integer.parseInt(nowStirng.substring(5, 7)); //获取当前时间字符串中的月
            month2 = Integer.parseInt(lastString.substring(5, 7)); //获取传过来的时间字符串的月
            // An earlier month in the same year keeps characters 5 to 15, the MM-dd HH:mm part.
            if (month1 - month2 > 0) {
                // 大于一月的加上到月的天时分
                lastString = lastString.substring(5, 16);
            } else {
                day1 = Integer.parseInt(nowStirng.substring(8, 10)); //获取当前时间字符串中的日
                day2 = Integer.parseInt(lastString.substring(8, 10)); //获取传过来的时间字符串的日
                // The same month with an earlier day also gives MM-dd HH:mm; for example, current
                // day 12 against stored day 9 gives a difference of 3.
                if (day1 - day2 > 0) {
                    //大于一天小于一月
                    lastString = lastString.substring(5, 16);
                } else {
                    hours1 = Integer.parseInt(nowStirng.substring(11, 13)); //获取当前时间字符串中的时（24）
                    hours2 = Integer.parseInt(lastString.substring(11, 13)); //获取传过来的时间字符串的时
                    // From here every branch returns characters 11 to 15, the HH:mm part, whether
                    // the hour or minute differs or not. A stored hour of 14 while the current
                    // hour is 9 still gives HH:mm.
                    if (hours1 - hours2 > 0) {
                        lastString = lastString.substring(11, 16);
                    } else {
                        minutes1 = Integer.parseInt(nowStirng.substring(14, 16)); //获取当前时间字符串中的分
                        minutes2 = Integer.parseInt(lastString.substring(14, 16)); //获取传过来的时间字符串的分
                        if (minutes1 - minutes2 > 0) {
                            lastString = lastString.substring(11, 16);
                        } else {
                            lastString = lastString.substring(11, 16);
                        }
                    }
                }
            }
        }
        return lastString;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // No view type is reported as pinned, so PinnedSectionListView pins no row; two view types
        // are declared to the list.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Looks up the avatar, message text and date views once from the inflated row; getView fills
     * only the fields that fit the chosen layout.
     */
    public static class ViewHolder {
        public ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.headImage);
            context = (TextView) view.findViewById(R.id.context);
            date = (TextView) view.findViewById(R.id.date);
        }
        private ImageView img;
        private TextView context;
        private TextView date;
    }

    /**
     * 私信内容数据模型
     */
    public static class SiXinInfoModel implements Serializable {

        private String msgid;
        /**
         * An empty senduserid marks a time row; any other value must be a numeric user id for the
         * comparison with the session id.
         */
        private String senduserid;
        private String besenduserid;
        private String msgtext;
        /**
         * Read by ComparaNowTimeWithString, which expects the yyyy-MM-dd HH:mm:ss layout.
         */
        private String createtime;
        private String singername;
        private String singerimgurl;
        private String lid;


        /**
         * Parameter order differs from field order: sender, receiver, message id, creation time,
         * text, name, avatar URL. lid is not set here.
         */
        public SiXinInfoModel(String senduserid, String besenduserid, String msgid,
                              String createtime, String msgtext, String singername, String singerimgurl) {
            this.senduserid = senduserid;
            this.besenduserid = besenduserid;
            this.msgid = msgid;
            this.createtime = createtime;
            this.msgtext = msgtext;
            this.singername = singername;
            this.singerimgurl = singerimgurl;
        }

        /**
         * Builds a new model holding the same field references; lid is not passed, so it is null
         * in the result.
         */
        public SiXinInfoModel toSiXinInfoModel() {
            return new SiXinInfoModel(senduserid, besenduserid, msgid, createtime, msgtext, singername, singerimgurl);
        }
    }
}
