/*
 * Shows the details of one requested song passed in by open, pages in the recordings made for it,
 * and downloads its accompaniment to a folder under the app's files directory. The inner file
 * class checks that folder and the stored sizes to tell whether the track is absent, partly
 * downloaded or complete. onCreate and onClick use that state to set the button and to choose
 * between starting MyTask, cancelling it and deleting the partial file, or opening RecordActivity.
 * MyTask streams the file and reports progress to the UI; on reaching 100 it records the model and
 * byte size in SharedPreferences so later checks see the track as complete. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, keeps praise and follow flags in the
 * loaded list in step with other screens.
 */
package com.pelvania.changxiba.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvania.changxiba.android.adapter.RecordInfoAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetRecordInfoRequest;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RecordInfoActivity extends BaseActivity implements BaseListView.OnLoadListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Passes the model as a Serializable extra under "model", the key onCreate reads back, so the
     * model type must stay serializable.
     */
    public static void open(Context context, GetRequestListRequest.RequsetModel model) {
        Intent intent = new Intent(context, RecordInfoActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    /**
     * Rows shown by the adapter; the adapter is built over this same instance, so onLoadSuccess
     * changes it in place and then notifies.
     */
    private ArrayList<GetRecordInfoRequest.RequsetModel> list = new ArrayList<>();
    private BaseListView listView;
    private RecordInfoAdapter adapter;
    private GetRequestListRequest.RequsetModel model;
    private TextView jumu, name, singer, accompanyname, start, end;
    private LinearLayout bubble_bg;
    private ProgressBar progress;
    private Button downloaded_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity requires this extra: the header text, the paged request and every
        // download-state check read model.
        model = (GetRequestListRequest.RequsetModel) getIntent().getSerializableExtra("model");
        setContentView(R.layout.activity_record_info);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (BaseListView) findViewById(R.id.listView);
        adapter = new RecordInfoAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        // Starts the first page through onLoad; calling it before the header views are looked up
        // works because onLoad and onLoadSuccess use only model, list and adapter.
        listView.load(true);
        jumu = (TextView) findViewById(R.id.jumu);
        name = (TextView) findViewById(R.id.name);
        singer = (TextView) findViewById(R.id.singer);
        bubble_bg = (LinearLayout) findViewById(R.id.bubble_bg);
        accompanyname = (TextView) findViewById(R.id.accompanyname);
        progress = (ProgressBar) findViewById(R.id.progress);
        downloaded_btn = (Button) findViewById(R.id.downloaded_btn);
        start = (TextView) findViewById(R.id.start);
        end = (TextView) findViewById(R.id.end);

        // The button image shows the download state: 0 means nothing saved and offers download, 1
        // means a partial file and offers cancel, 2 means complete and offers singing.
        file localFile = new file(model);
        if (localFile.type == 0) {
            downloaded_btn.setBackgroundResource(R.drawable.button_download);
        } else if (localFile.type == 1) {
            downloaded_btn.setBackgroundResource(R.drawable.button_cancel);
        } else {
            downloaded_btn.setBackgroundResource(R.drawable.button_sing);
        }

        jumu.setText(model.operasname);
        name.setText("/" + model.operasname);
        singer.setText(model.singername);
        accompanyname.setText(model.accompanyname);
        downloaded_btn.setOnClickListener(this);

        // The size labels start at zero and are only filled in by MyTask's progress updates.
        start.setText("0.00");
        end.setText("0.00");

        // Must pair with the unregister in onDestroy, since the receiver is an inner class that
        // holds this activity.
        registerAttentionReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.downloaded_btn:
                // The state is recomputed on each click from the file on disk and the stored size,
                // so it reflects a download finished or cancelled since onCreate.
                file localFile = new file(model);
                if (localFile.type == 0) {

                    String path = model.Accompanyurl;
                    Log.d("song url =", path);
                    // The task is kept in a field so that a later click in state 1 can cancel it.
                    myTask = new MyTask();
                    myTask.execute(path);

                } else if (localFile.type == 1) {
                    // myTask is null when no download was started in this activity instance, for
                    // example a partial file left from an earlier run; that partial file is still
                    // deleted below and the button returns to download.
                    if (myTask != null) {
                        myTask.cancel(true);
                    }
                    downloaded_btn.setBackgroundResource(R.drawable.button_download);
                    singer.setVisibility(View.VISIBLE);
                    accompanyname.setVisibility(View.VISIBLE);
                    bubble_bg.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                    start.setVisibility(View.INVISIBLE);
                    end.setVisibility(View.INVISIBLE);
                    // This path must match the ones built in the file class and in doInBackground:
                    // the download folder, then songguid followed by songformat.
                    String sdpath = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "CCTV11_Download" + "/" + model.songguid + model.songformat;
                    File songFile = new File(sdpath);
                    deleteFile(songFile);

                } else {
                    RecordActivity.open(this, model);
                }
                break;
        }
    }

    /**
     * Deletes a file, or a directory after recursively deleting its contents, because File.delete
     * only removes empty directories; a path that does not exist is ignored.
     */
    public void deleteFile(File file) {
        if (file.exists())// 判断文件是否存在
        {
            if (file.isFile())// 判断是否是文件
            {
                file.delete();// 删除文件

            } else if (file.isDirectory())// 否则如果它是一个目录
            {
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];


                for (int i = 0; i < files.length; i++)// 遍历目录下所有的文件
                {
                    deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                }
            }
            file.delete();// 删除文件夹

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<GetSongListRequest.Song> list = new ArrayList<>();
        // Positions are offset by one from list, so position 1 maps to list index 0; the row's
        // fields are copied into a one-song list for the player, which opens at index 0.
        GetRecordInfoRequest.RequsetModel model = this.list.get(position - 1);
        GetSongListRequest.Song song = new GetSongListRequest.Song();
        song.lyricguid = model.lyricguid;
        // id and sid are numbers in the row and strings in Song, hence the concatenation with an
        // empty string.
        song.id = model.id + "";
        song.accompanyname = model.accompanyname;
        song.singername = model.singername;
        song.singerimgurl = model.singerimgurl;
        song.address = model.address;
        song.isattention = model.isattention;
        song.lyricurl = model.lyricurl;
        song.songsurl = model.songsurl;
        song.ispraise = model.ispraise;
        song.sid = model.sid + "";
        list.add(song);
        ListeningActivity.open(this, list, 0);
    }

    @Override
    public BaseClient onLoad(int offset, int limit) {
        ChannelAddress channelAddress = ChannelAddress.getInstance();
        double axisX = channelAddress.getChannelaxisX();
        double axisY = channelAddress.getChannelaxisY();
        // Builds the paged request for this song's aid with the current session id and the channel
        // coordinates as decimal strings; offset and limit come from the list view.
        return new GetRecordInfoRequest(this, new GetRecordInfoRequest.Params(model.aid, limit, offset, APP.getSession().getSid(), axisX + "", axisY + ""));
    }

    @Override
    public boolean onLoadSuccess(Object object, int offset, int limit) {
        GetRecordInfoRequest.Result result = (GetRecordInfoRequest.Result) object;
        // An offset of 1 is treated as the first page, so a reload replaces the rows instead of
        // appending them a second time.
        if (offset == 1)
            list.clear();
        List<GetRecordInfoRequest.RequsetModel> lls = result.getRequestlist();
        Log.d("RecordInfoActivity", lls.size() + "");
        list.addAll(lls);
        adapter.notifyDataSetChanged();
        // Reports whether a full page came back: with limit 10, ten rows give true and seven rows
        // give false.
        return lls.size() >= limit;
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public BaseListView.Type getRequestType() {
        return BaseListView.Type.PAGE;
    }

    /**
     * Applies praise and follow changes broadcast by other screens to the rows already loaded, so
     * the list matches them without a reload.
     */
    public class AttentionSuccess extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("sendAttention")) {
                // Both extras are read as Serializable and cast to String, so senders must put
                // them as strings.
                String songid = (String) intent.getSerializableExtra("songid");
                String ispraise = (String) intent.getSerializableExtra("ispraise");
                changePraise(list, songid, ispraise);
            }
            if (intent.getAction().equals("sendUserAttention")) {
                String singerid = (String) intent.getSerializableExtra("singerid");
                String isattention = (String) intent.getSerializableExtra("isattention");
                changeAttention(list, singerid, isattention);
            }
        }

        /**
         * Only rows whose praise state actually differs are changed, so a repeated broadcast does
         * not count twice: praisenum "5" becomes "6" when ispraise turns to "1", and "4" when it
         * turns to any other value.
         */
        private void changePraise(List<GetRecordInfoRequest.RequsetModel> s, String songid, String ispraise) {
            for (int index = 0; index < s.size(); index++) {
                GetRecordInfoRequest.RequsetModel song = s.get(index);
                if (song.id == Integer.parseInt(songid) && !song.ispraise.equals(ispraise)) {
                    int praisenum = Integer.parseInt(song.praisenum);
                    if (ispraise.equals("1")) {
                        song.praisenum = (praisenum + 1) + "";
                    } else {
                        song.praisenum = (praisenum - 1) + "";
                    }
                    song.ispraise = ispraise;
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }


        /**
         * Every row with the matching singer id is updated, since one singer can appear in several
         * rows; no counter is touched here.
         */
        private void changeAttention(List<GetRecordInfoRequest.RequsetModel> s, String sid, String isattention) {
            for (int i = 0; i < s.size(); i++) {
                GetRecordInfoRequest.RequsetModel song = s.get(i);
                if (song.sid == Integer.parseInt(sid) && !song.isattention.equals(isattention)) {
                    song.isattention = isattention;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private AttentionSuccess attentionSuccess;

    private void registerAttentionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendAttention");
        filter.addAction("sendUserAttention");
        attentionSuccess = new AttentionSuccess();
        registerReceiver(attentionSuccess, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate; without it the receiver, and this activity with it,
        // would stay registered after the screen closes.
        unregisterReceiver(attentionSuccess);
    }

    /**
     * Probes the download state of a model's track; length holds the partial file's size when type
     * is 1.
     */
    public class file {
        private int type;//0 未下载过    1  正在下载   2 下载完成
        private int length;

        public file(GetRequestListRequest.RequsetModel file) {
            String filename = file.songguid + file.songformat;

            String savePathString = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "CCTV11_Download" + "/" + filename;
            Log.d(savePathString, "路径");
            File savefileFile = new File(savePathString);
            if (!savefileFile.exists()) {
                type = 0;
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences("fileSize", Context.MODE_PRIVATE);
                String key = file.songguid + "size";
                String ss = sharedPreferences.getString(key, "");
                // The stored size is written as a float string such as "1024000.0", hence
                // Float.parseFloat; a file with no stored size, or one shorter than that size,
                // counts as still downloading.
                if (ss.equals("") || (int)savefileFile.length() < Float.parseFloat(ss)){
                    type = 1;
                    length = (int) savefileFile.length();
                }else {
                    type = 2;
                }
            }
        }

        public file(int type) {
            this.type = type;
        }
    }

    /**
     * Total byte count from the Content-Length header, set on the worker thread and saved by
     * onProgressUpdate once progress reaches 100.
     */
    private float fileSize;

    /**
     * onPreExecute and onProgressUpdate run on the UI thread and switch the header views, while
     * doInBackground streams the URL into the download folder off the main thread.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            //开始
            fileSize = 0;
            progress.setProgress(0);
            singer.setVisibility(View.INVISIBLE);
            accompanyname.setVisibility(View.INVISIBLE);
            bubble_bg.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            start.setVisibility(View.VISIBLE);
            end.setVisibility(View.VISIBLE);
            downloaded_btn.setBackgroundResource(R.drawable.button_cancel);
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            OutputStream os = null;
            System.out.println("-------------" + " 开始");
            String sdpath = RecordInfoActivity.this.getApplicationContext().getFilesDir().getAbsolutePath() + "/"
                    + "CCTV11_Download" + "/";
            File sdFile = new File(sdpath);
            try {
                if (!sdFile.exists()) {
                    // mkdir creates only this last folder, whose parent is the app's files
                    // directory.
                    sdFile.mkdir();
                }
                URL myUrl = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
                // Only the wait for the connection is bounded, at 6 seconds; no read timeout is
                // set here.
                conn.setConnectTimeout(6000);
                conn.connect();
                String filename = model.songguid + model.songformat;
                Log.d("song path =", filename);
                is = conn.getInputStream();
                os = new FileOutputStream(sdpath + filename);
                fileSize = conn.getContentLength();
                byte buf[] = new byte[512];
                int count = 0;
                int a = 0;
                do {
                    int numread = is.read(buf);
                    // A cancelled download stops reading; its partial file is deleted by the
                    // cancel.
                    if (numread == -1 || isCancelled()) {
                        break;
                    }
                    os.write(buf, 0, numread);
                    count += numread;
                    // count is an int and fileSize a float, so the division is done in floating
                    // point: 512000 of 1024000 bytes gives 50.
                    a = (int) (((count / fileSize) * 100));
                    // Passes percent, bytes so far and total; onProgressUpdate treats the value
                    // 100 as completion.
                    publishProgress(a, count, (int) fileSize);
                    System.out.println("-------------" + a);
                    os.flush();
                } while (true);
                // With no length given, the end of the stream is the end of the file.
                if (fileSize < 0) {
                    fileSize = count;
                    publishProgress(100, count, count);
                }
            } catch (Exception ex) {
                // A failure ends the task without reaching 100 percent, so no size is stored and a
                // file left on disk is later seen as partial.
                ex.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Bytes are shown in units of 1,000,000 with two decimals: 512000 and 1024000 show as
            // 0.51M and 1.02M.
            double startSize = (double) values[1] / 1000000;
            String startStr = String.format("%.2f", startSize);
            double endSize = (double) values[2] / 1000000;
            String endStr = String.format("%.2f", endSize);
            start.setText(startStr + "M");
            end.setText(endStr + "M");
            progress.setProgress(values[0]);

            // Reaching 100 restores the header, then saves the model as JSON under its songguid in
            // "song" and the size under songguid plus "size" in "fileSize"; the file class
            // compares that size with the file length to report completion.
            if (values[0] == 100) {
                downloaded_btn.setBackgroundResource(R.drawable.button_sing);
                singer.setVisibility(View.VISIBLE);
                accompanyname.setVisibility(View.VISIBLE);
                bubble_bg.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                start.setVisibility(View.INVISIBLE);
                end.setVisibility(View.INVISIBLE);
                progress.setProgress(0);
                System.out.println("--------------------end");

                String filename = model.songguid;
                String ss = new Gson().toJson(model);
                SharedPreferences mySharedPreferences = getSharedPreferences("song",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString(filename, ss);
                // commit writes synchronously, so the entry is stored before this method returns.
                editor.commit();

                SharedPreferences mySharedPreferences1 = getSharedPreferences("fileSize",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = mySharedPreferences1.edit();
                editor1.putString(filename + "size", fileSize + "");
                editor1.commit();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private MyTask myTask;

}
