/*
 * Shows the user's recordings as list rows and uploads a chosen recording to OSS, with a progress
 * bar and a cancel button on its row. getView binds each row, stores its holder by position in
 * holderMap, and wires the upload button to uploadWithPosition. uploadWithPosition looks that
 * holder up again to switch the row into its uploading look. The OSS callbacks run off the bound
 * thread, so success goes as a message to handler, which maps the recording back to its current
 * index for UploadListener, and failure is posted as a tip. Long-clicks and clicks on a row go to
 * OnDelClickListener.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.LoginActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.hb.views.PinnedSectionListView;
import com.mengle.lib.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 我的录音的适配器类
 */
public class MyRecordAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    /**
     * Rows are read from this list by position, and the success path later calls indexOf on it, so
     * the index a finished upload reports depends on the list's contents at that moment.
     */
    private List<GetRequestListRequest.RequsetModel> list;
    private UploadListener uploadListener;

    private OnDelClickListener onDelClickListener;
    /**
     * The most recently started upload; each call to uploadWithPosition overwrites it, so
     * cancelTask reaches only the last one.
     */
    private OSSAsyncTask task;

    /**
     * Maps a position to the holder last bound at it and is filled by getView; uploadWithPosition
     * reads it, so a position must have been shown before it can be uploaded, or the lookup gives
     * null.
     */
    public HashMap<Integer, ViewHolder> holderMap = new HashMap<>();

    /**
     * Must be set before the user clicks or long-clicks a row, as both row handlers call it
     * without a null check.
     */
    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    public MyRecordAdapter(Context context, List<GetRequestListRequest.RequsetModel> list, UploadListener uploadListener) {
        this.context = context;
        this.list = list;
        this.uploadListener = uploadListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No view type is pinned, so PinnedSectionListView shows no sticky header rows for this list.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    /**
     * getItemViewType is not overridden, so BaseAdapter's default gives every row type 0 and the
     * second type is never used.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetRequestListRequest.RequsetModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myrecord_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Overwritten on each bind, so after recycling, the entry for a position is the holder
        // that now shows it.
        holderMap.put(position, holder);
        // Names over five characters are cut to five plus an ellipsis, so "abcdefg" shows as
        // "abcde...".
        if (model.songfilename.length() > 5) {
            holder.songName.setText(model.songfilename.substring(0, 5) + "...");
        } else {
            holder.songName.setText(model.songfilename);
        }

        // The accompaniment name follows the song name after a slash and is cut the same way, so
        // "abcdefg" shows as "/abcde...".
        if (model.operasname.length() > 5) {
            holder.accompanyName.setText("/" + model.operasname.substring(0, 5) + "...");
        } else {
            holder.accompanyName.setText("/" + model.operasname);
        }
        holder.timeLength.setText(model.accompanytimelength);

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // datetime holds epoch milliseconds as text; Long.valueOf throws NumberFormatException if
        // it is not a number.
        long millis = Long.valueOf(model.datetime);
        String times = sdr.format(new Date(millis));
        holder.recordTime.setText(times);
        // A recycled row may still show another row's upload, so each bind resets it to the idle
        // look: bar hidden, duration shown, upload icon.
        holder.progressBar.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.VISIBLE);
        holder.uploadBtn.setBackgroundResource(R.drawable.upload_icon);
        holder.uploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a session id the user is told to log in, and the login screen opens a
                // second later so the tip can be read first.
                if (APP.getSession().getSid() == null) {
                    Utils.tip(context, "请先登录");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LoginActivity.open(context);
                        }
                    }, 1000);
                } else {
                    uploadWithPosition(position);
                }

            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long-click passes the row's model for deletion and returns true to consume the
                // event, so no click follows it.
                onDelClickListener.ondelclick(model);
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDelClickListener.onItemClick(model);
            }
        });
        convertView.setBackgroundColor(Color.rgb(241, 241, 241));
        return convertView;
    }

    /**
     * 根据position上传指定录音
     */
    public void uploadWithPosition(final int position) {
        // accompanytimelength is read as "minutes:seconds", and both parts are parsed as integers,
        // so text without a colon or with non-digit parts throws.
        String timeLength = list.get(position).accompanytimelength;
        String[] str = timeLength.split(":");
        String str2 = str[1];
        // Only recordings of 30 seconds or more are uploaded: "00:25" is refused with a tip, while
        // "00:30" and "01:05" pass.
        if (Integer.parseInt(str[0]) == 0 && Integer.parseInt(str[1]) < 30) {
            Utils.tip(context, "时长超过30秒的录音才可以上传");
        } else {
            final ViewHolder holder = holderMap.get(position);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.GONE);
            holder.uploadBtn.setBackgroundResource(R.drawable.button_cancel);
            // A random UUID names the stored object, so two uploads of the same recording get
            // different keys; the same UUID reaches the listener on success.
            final UUID uuid = UUID.randomUUID();
            String filename = uuid + ".mp3";
            final GetRequestListRequest.RequsetModel take = list.get(position);
            // songsurl is the local file path given to the put request as the upload source.
            String savePathString = list.get(position).songsurl;
            String ACCESS_ID = "YOUR_ACCESS_ID";
            String ACCESS_KEY = "YOUR_ACCESS_KEY";
            // Endpoint and bucket come from the app config and are read again on each upload.
            String OSS_ENDPOINT = APP.getAppConfig().getOss_endpoint();
            String bucketName = APP.getAppConfig().getOss_bucket();
            OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ACCESS_ID, ACCESS_KEY);
            OSSClient oss = new OSSClient(context, OSS_ENDPOINT, credentialProvider);
            PutObjectRequest put = new PutObjectRequest(bucketName, filename, savePathString);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // Sizes are cast to int for the bar, and the max is set again on every
                    // callback, so the bar follows the total the SDK reports.
                    holder.progressBar.setMax((int) totalSize);
                    holder.progressBar.setProgress((int) currentSize);
                }
            });
            // asyncPutObject returns at once, and the callbacks below run later on an SDK thread,
            // which is why results go through handler.
            OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d("PutObject", "UploadSuccess");
                    // Success goes through handler so the listener runs on the thread that built
                    // the adapter. obj carries the take and the upload's key; the take's position is
                    // found when the message is handled, as rows above it may be gone by then.
                    Message message = new Message();
                    message.what = 0;
                    message.obj = new Pair<GetRequestListRequest.RequsetModel, UUID>(take, uuid);
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {

                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    // The tip is shown on the handler's thread, as this runs on the upload's.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Utils.tip(context, "上传失败，请稍后重试");
                        }
                    });
                }
            });
            // While uploading, the button acts as cancel: it restores the idle look, cancels this
            // upload's task, and rearms itself to start a new upload of the same position.
            holder.uploadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.uploadBtn.setBackgroundResource(R.drawable.upload_icon);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.timeView.setVisibility(View.VISIBLE);
                    task.cancel();
                    holder.uploadBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            uploadWithPosition(position);
                        }
                    });
                }
            });
            // Kept in the field so cancelTask can reach this upload after the method returns.
            this.task = task;
        }

    }

    /**
     * Cancels the upload saved in task; an upload must have been started first, as the field
     * starts null.
     */
    private void cancelTask() {
        task.cancel();
    }

    /**
     * Created with the adapter, so it runs on the looper of the thread that built it; what 0 is
     * the only message it acts on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Pair<?, ?> upload = (Pair<?, ?>) msg.obj;
                    // indexOf gives the take's current position, or -1 if the take was removed
                    // from the list during the upload.
                    uploadListener.onsuccess(list.indexOf(upload.first), (UUID) upload.second);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called once per finished upload with the recording's current index and the UUID its object
     * was named with.
     */
    public interface UploadListener {
        void onsuccess(int position, UUID uuid);

    }

    /**
     * Holds a row's views so recycled rows skip findViewById; both getView and uploadWithPosition
     * change their state.
     */
    public static class ViewHolder {
        public Button uploadBtn;
        public ProgressBar progressBar;
        public View timeView;
        public TextView timeLength;
        public TextView recordTime;
        public TextView songName;
        public TextView accompanyName;

        public ViewHolder(View view) {
            uploadBtn = (Button) view.findViewById(R.id.uploadBtn);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            timeView = view.findViewById(R.id.time);
            timeLength = (TextView) view.findViewById(R.id.timelength);
            recordTime = (TextView) view.findViewById(R.id.recordtime);
            songName = (TextView) view.findViewById(R.id.songName);
            accompanyName = (TextView) view.findViewById(R.id.accompanyname);

        }

    }

    /**
     * Receives row gestures: ondelclick on a long-click and onItemClick on a plain click, each
     * with the row's model.
     */
    public interface OnDelClickListener {
        void ondelclick(GetRequestListRequest.RequsetModel model);

        void onItemClick(GetRequestListRequest.RequsetModel model);
    }
}
