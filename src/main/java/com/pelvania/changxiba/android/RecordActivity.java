/*
 * Records audio over a downloaded accompaniment, then saves the take's details as JSON in the
 * "record" preferences and plays the mix back. onCreate builds the file paths, both players and
 * the AudioRecordRecorderService, and its final startRecord call starts a background thread. That
 * thread plays the accompaniment and spins on the volatile isRuning flag. While it runs, a
 * one-second Runnable moves the progress bar, countdown and lyric line, and a 100 ms Timer redraws
 * the lyrics. A popup plays the original song from the accompaniment's position while the take is
 * paused. Takes end through stopRecord, called either from the accompaniment's completion or from
 * a confirm dialog; the isbreak, isbacksave and isplayBack flags decide which branch runs.
 */
package com.pelvania.changxiba.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.pelvania.changxiba.android.widget.LrcView;
import com.example.mergeaudio.AudioRecordRecorderService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "LUYING";

    // Intent传递过来的数据模型
    private GetRequestListRequest.RequsetModel model;
    private LrcView lrcView;
    private TextView start;    // 开始时间
    private TextView end;        // 结束时间
    private TextView prompt;       // 正在录音/准备录音
    private TextView daojishi;     // 倒计时
    private TextView thank;        // 致谢

    private View original;     // 原声
    private View led;       // 红色呼吸灯
    private ProgressBar progressBar;    // 进度条

    private TextView oStart;       // 原声弹框的开始时间
    private TextView oEnd;          // 原声弹框的结束时间
    private SeekBar seekBar;        // 进度条
    private Button playBtn;          // 原声播放
    private ImageView bg;      // 背景图片
    private MediaPlayer mMediaPlayer;   // 播放伴奏
    private MediaPlayer oMediaPlayer; // 原声播放
    /**
     * Created on the thread that builds the activity and runs mUpdateProgressRunnable there; the
     * take thread posts to it, and since the Runnable reposts itself, removeCallbacks on this
     * handler is the only thing that stops the refresh.
     */
    Handler mUpdateProgressHandler = new Handler();    // 更新进度条
    private AudioRecordRecorderService recorder; // 录音
    private File recordFile;
    private String savePAth;//保存录音的路径
    /**
     * Written on the UI thread and read by the take thread's loop; volatile so the spinning thread
     * sees the cleared value and exits, which joinTake then waits for.
     */
    private volatile boolean isRuning;   // 是否正在录音
    /**
     * Set by the back confirm dialogs so that stopRecord only saves a non-empty outPath, without
     * prompting or starting playback, because the activity finishes right after.
     */
    private boolean isbacksave; // 返回是否保存,大于30秒直接保存，小于30秒就不保存
    /**
     * Marks a take as ended by hand (dialog or retake) so that onCompletion of the accompaniment
     * does not call stopRecord itself; startRecord clears it for the next take.
     */
    private boolean isbreak;    // 是否中断录音
    /**
     * Set once in onCreate; it names fileName and outPath and becomes the model's datetime, so a
     * retake writes to the same file and the same preference key.
     */
    private String timeStr;
    /**
     * Output path handed to the recorder; stopRecord judges success by this file's length, and the
     * retake branch finds the saved entry by matching songsurl against it.
     */
    private String outPath;
    private LinearLayout giveup;
    private LinearLayout upload;
    private View save;
    /**
     * Whether the original should be playing; onPrepared starts the player only when this is set,
     * and the popup's dismiss listener clears it.
     */
    private boolean isPlay;
    /**
     * Set by onPrepared once prepareAsync finishes; until then the original button leaves starting
     * to onPrepared.
     */
    private boolean oPrepared; // 原声已准备好
    /**
     * Posts message 1 to oHandler every 100 ms while the original popup is shown; a new one
     * replaces any earlier one on each open and is cancelled on dismiss.
     */
    private Timer timer;
    /**
     * Posts message 1 to handler every 100 ms from onCreate until onDestroy cancels it, so the
     * lyric view is redrawn throughout.
     */
    private Timer lrcTimer;
    private Thread takeThread; // 播放伴奏并录音的线程
    private String fileName;
    /**
     * True once the finished mix is loaded into mMediaPlayer; it switches the save button, back
     * handling and onCompletion from recording behaviour to playback behaviour.
     */
    private boolean isplayBack; // 录完音回放录音
    /**
     * Take length as "mm:ss", read from the accompaniment position in stopRecord and saved as the
     * model's accompanytimelength.
     */
    private String duration;
    /**
     * Start of the first lyric in seconds, parsed when the lyric file loads; if parsing fails it
     * stays 0, so "正在录音" shows from the first tick and no countdown appears.
     */
    private float startTime;  // 倒计时开始
    private  Handler oHandler;
    private Handler handler;
    private  HeadsetPlugReceiver headsetPlugReceiver ;
    /**
     * Kernel switch file read by isHeadsetExists; a non-zero integer in it counts as a wired
     * headset being present.
     */
    private static final String HEADSET_STATE_PATH = "/sys/class/switch/h2w/state";
    private  File recAudioDir;
    private URLConnection connection;
    private InputStream inputStream;
    /**
     * Local accompaniment file, built from songguid and songformat under the app's files dir; the
     * take thread plays it and the recorder is constructed with it.
     */
    private String mAccompanyPath;
    private String mDuration;
    private String mRecordPath;

    private View reverb_0;
    private View reverb_1;
    private View reverb_2;
    private View reverb_3;
    private View reverb_4;
    private View selected;
    private int index;
    private String style;

    private int[] normals = {
            R.drawable.reverb_0_normal, R.drawable.reverb_1_normal, R.drawable.reverb_2_normal,
            R.drawable.reverb_3_normal, R.drawable.reverb_4_normal
    };
    private int[] selects = {
            R.drawable.reverb_0_selected, R.drawable.reverb_1_selected, R.drawable.reverb_2_selected,
            R.drawable.reverb_3_selected, R.drawable.reverb_4_selected
    };

    /**
     * @param packageContext Context
     */
    public static void open(Context packageContext, GetRequestListRequest.RequsetModel model) {
        // Puts the model under the key "model", which onCreate reads back with
        // getSerializableExtra.
        Intent intent = new Intent(packageContext, RecordActivity.class);
        intent.putExtra("model", model);
        packageContext.startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    /**
     * Pauses the original while the user drags, so onStopTrackingTouch can seek and restart it
     * from the new point.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        oMediaPlayer.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar's max is the original's duration in ms, set in onPrepared or by the
        // original button, so its progress is directly a position to seek to.
        Log.v("seek", seekBar.getProgress() + "");
        oMediaPlayer.seekTo(this.seekBar.getProgress());
        if (!oMediaPlayer.isPlaying()) {
            oMediaPlayer.start();
        }
    }

    /**
     * Only oMediaPlayer has this listener. If the popup already asked for playback through isPlay,
     * the original starts at the accompaniment's current position so the two tracks line up.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        oPrepared = true;
        if (isPlay) {
            oMediaPlayer.start();
            seekBar.setMax(oMediaPlayer.getDuration());
            oMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // The model extra must be present, since its fields fill the title, thanks, background and
        // every file path below.
        model = (GetRequestListRequest.RequsetModel) getIntent().getSerializableExtra("model");

        prompt = (TextView) findViewById(R.id.prompt);
        start = (TextView) findViewById(R.id.start);
        end = (TextView) findViewById(R.id.end);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.back).setOnClickListener(this);

        // 原声按钮
        original = findViewById(R.id.original_view);
        thank = (TextView) findViewById(R.id.thank);
        giveup = (LinearLayout) findViewById(R.id.giveup);
        upload = (LinearLayout) findViewById(R.id.upload);
        save = findViewById(R.id.save);

        findViewById(R.id.original).setOnClickListener(this);
        findViewById(R.id.giveup).setOnClickListener(this);
        findViewById(R.id.upload).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.still).setOnClickListener(this);

        findViewById(R.id.bgview).setAlpha(0.4f);
        index = 0;
        // style counts upload presses as a decimal string; the retake button resets it to "0".
        style = "0";

        led = findViewById(R.id.led);

        // 倒计时
        daojishi = (TextView) findViewById(R.id.daojishi);

        // 自定义控件滚动歌词
        lrcView = (LrcView) findViewById(R.id.lrcView);
        lrcView.setColor(Color.WHITE, Color.WHITE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(model.accompanyname);

        thank.setText(model.thankfor);

        bg = (ImageView) findViewById(R.id.background);
        ImageLoader.getInstance()
                .displayImage(model.Accompanyimgurl, bg, APP.DisplayOptions.IMG.getOptions());

        statAnimation();

        try {
            // The lyric file is fetched off the UI thread because down_file may open a network
            // connection. It reports back through handler message 2, and any exception is
            // swallowed, so a failure just leaves no lyrics loaded.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        down_file(model.lyricurl, "");
                    } catch (Exception e) {}
                }
            };
            thread.start();

        } catch (Exception e) {}

        // 原声播放时间更新的Handler，控制进度条
        oHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 arrives every 100 ms from timer while the popup is open; it copies the
                // original's position into seekBar and oStart and its length into oEnd.
                switch (msg.what) {
                    case 1:
                        int duration = 0;
                        String oDuration = "";
                        String curDuration;
                        if (oMediaPlayer != null) {
                            oMediaPlayer.getCurrentPosition();
                            duration = oMediaPlayer.getDuration();
                        }

                        // A null oMediaPlayer leaves duration at 0, so the popup views keep their
                        // current text.
                        if (duration > 0) {
                            seekBar.setProgress(oMediaPlayer.getCurrentPosition());
                            // The millisecond position is formatted as a time, e.g. 83000 ms gives
                            // "01:23".
                            curDuration = DateFormat.format("mm:ss",
                                    oMediaPlayer.getCurrentPosition()).toString();
                            oStart.setText(curDuration);
                            oDuration = DateFormat.format("mm:ss",
                                    oMediaPlayer.getDuration()).toString();
                            oEnd.setText(oDuration);
                        }
                }
            }
        };

        // lrcView刷新的Handler，控制进度歌词
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 from lrcTimer redraws the lyric view; message 2 from down_file means
                // the lyric file is on disk and can be loaded and parsed.
                switch (msg.what) {
                    case 1:
                        lrcView.invalidate();
                        break;
                    case 2:
                        // Same path that down_file writes to: lyricguid plus ".txt" in the
                        // download folder under the app's files dir.
                        String filename = model.lyricguid + ".txt";
                        String filePath = getApplicationContext().getFilesDir().getAbsolutePath()
                                + "/CCTV11_Download/" + filename;
                        LrcView.read(filePath);
                        lrcView.SetTextSize();
                        // 65 is the offset for the first line; mUpdateProgressRunnable later
                        // subtracts 95 for each line passed.
                        lrcView.setOffsetY(65);
                        // 从歌词文件中读取第一句歌词的开始时间
                        try {
                            File urlFile = new File(filePath);
                            InputStreamReader isr = new InputStreamReader(
                                    new FileInputStream(urlFile), "UTF-8");
                            BufferedReader br = new BufferedReader(isr);

                            String line = "";
                            String str = "";
                            // Lines are joined without separators, so the character indexes below
                            // count straight across line breaks.
                            while ((line = br.readLine()) != null) {
                                str = str + line;
                            }
                            br.close();

                            // Characters 4 to 8 of the joined text are parsed as seconds, e.g. a
                            // slice "12.50" gives 12.5. A file that is too short or a non-numeric
                            // slice throws, and startTime keeps its previous value.
                            str = str.substring(4, 9);
                            startTime = Float.valueOf(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Must come after handler is assigned, because the timer's first tick fires immediately
        // and posts to it.
        mediaPlayerTimer(); // 更新lrcView的计时线程

        String filename = model.songguid + model.songformat;
        mAccompanyPath = getApplicationContext().getFilesDir().getAbsolutePath()
                + "/CCTV11_Download/" + filename;

        // 合成音频存放的路径
        savePAth = getApplicationContext().getFilesDir().getAbsolutePath() + "/CCTV11_Record/";
        timeStr = System.currentTimeMillis() + "";
        fileName = timeStr + ".mp3";
        outPath = savePAth + fileName;

        recAudioDir = new File(savePAth);
        // 首先判断保存的文件夹是否存在，不存在创建一个
        if (!recAudioDir.exists()) {
            // mkdir creates only the final folder; its parent is the app's files dir.
            recAudioDir.mkdir();
        }

        // 删除上次残留的录音数据
        File file = new File(savePAth + "record.pcm");
        // Removes raw capture data left at this path by an earlier session.
        if (file.exists()) {
            file.delete();
        }

        // The recorder is given the raw capture path, the accompaniment path and outPath, in that
        // order.
        recorder = new AudioRecordRecorderService(savePAth + "record.pcm",
                mAccompanyPath, outPath);

        // The merge callback only logs on the UI thread; stopRecord does not wait for it and
        // checks outPath's length itself.
        recorder.setOnMergeCallback(new AudioRecordRecorderService.OnMergeCallback() {
            @Override
            public void onCompleteMerge() {
                RecordActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        System.out.println("合成完毕！！！！！");
                    }
                });

            }
        });
        
        // accompanytimelength must parse as a long or onCreate throws; as milliseconds, 185000
        // becomes "03:05". mUpdateProgressRunnable later replaces this with the player's own
        // duration.
        mDuration = DateFormat.format("mm:ss",
                Long.parseLong(model.accompanytimelength)).toString();

        mRecordPath = mAccompanyPath.replace(".", "-record.");
        // The original song is streamed from songsurl and prepared asynchronously. If setup fails,
        // onPrepared never runs, so neither the original button nor onPrepared starts it.
        oMediaPlayer = new MediaPlayer();

        try {
            oMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            oMediaPlayer.setDataSource(model.songsurl);
            oMediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        oMediaPlayer.setOnCompletionListener(this);
        oMediaPlayer.setOnPreparedListener(this);

        // The accompaniment player shares onCompletion, which tells the two players apart by
        // identity.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);

        // Registered here and unregistered in onDestroy.
        registerHeadsetPlugReceiver();

        // This runs last because it needs mMediaPlayer and recorder to already exist.
        startRecord();
    }

    /**
     * 注册耳机监听
     */
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // 设置广播接收器的动作
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // 注册广播接收器
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // Resets the per-take flags before the thread starts, so onCompletion treats the end of
        // the accompaniment as a normal finish.
        isRuning = true;
        isplayBack = false;
        isbreak = false;
        isbacksave = false;

        recorder.initMetaData();

        // The take thread prepares the accompaniment, sets the progress max from its duration,
        // starts the recorder and then the player, and starts the one-second refresh. It then
        // spins on isRuning, and on exit pauses the accompaniment and removes the refresh.
        takeThread = new Thread(new Runnable() {
            @Override
            public void run() {// 播放本地伴奏并开始录音

                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(mAccompanyPath);
                    // prepare() blocks, which is why this runs off the UI thread; an IOException
                    // here skips recorder.start and goes straight to the finally block.
                    mMediaPlayer.prepare();
                    progressBar.setMax(mMediaPlayer.getDuration());
                    recorder.start();
                    mMediaPlayer.start();
                    // 开始更新播放进度
                    mUpdateProgressHandler.post(mUpdateProgressRunnable);

                    // Busy-waits until stopRecord, a dialog, the retake button or onDestroy clears
                    // isRuning.
                    while (isRuning) {

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // This pause and removeCallbacks touch mMediaPlayer, which is why onDestroy
                    // joins this thread before releasing the player.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                    }
                    mUpdateProgressHandler.removeCallbacks(mUpdateProgressRunnable);
                }

                Log.e("H3c", "end");
            }
        });
        takeThread.start();

        // Calls recorder.startPlay when a wired headset is already plugged in as the take starts,
        // otherwise stopPlay; HeadsetPlugReceiver makes the same calls on later plug events.
        if (isHeadsetExists()) {
           recorder.startPlay();
        } else {
            recorder.stopPlay();
        }
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        // Pauses capture and accompaniment together so they stay aligned; resuming means
        // recorder.continueRecord plus mMediaPlayer.start, as the dialogs' cancel buttons and the
        // popup's dismiss listener do.
        recorder.pauseRecord();
        mMediaPlayer.pause();
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Clearing isRuning lets the take thread leave its loop; the length is read before the
        // player is stopped and reset below.
        isRuning = false;
        // e.g. a position of 95000 ms is stored as "01:35".
        duration = DateFormat.format("mm:ss",
                mMediaPlayer.getCurrentPosition()).toString(); // 录音的时长

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        if (recorder != null) {
            // This is the only call that passes true; every abandon path (give up, retake, back
            // under 30 seconds, onDestroy) passes false.
            recorder.stop(true);
        }

        // Stops the live refresh; the playback branch below posts it again.
        mUpdateProgressHandler.removeCallbacks(mUpdateProgressRunnable);
        File file = new File(outPath);
        // With isbacksave set by a back dialog, a non-empty outPath is saved and nothing else
        // changes, because the activity finishes right after.
        if (isbacksave) {
            if ((int) file.length() > 0) {
                // 文件存在，保存文件
                SharedPreferences mySharedPreferences = getSharedPreferences("record",
                        MODE_PRIVATE);
                // Stored under fileName as Gson JSON of the model, with accompanytimelength
                // replaced by the "mm:ss" length, datetime by timeStr and songsurl by outPath; the
                // in-memory model is changed as well.
                SharedPreferences.Editor editor = mySharedPreferences.edit();

                model.accompanytimelength = duration;
                model.datetime = timeStr;
                model.songsurl = outPath;
                String json = new Gson().toJson(model);
                editor.putString(fileName, json);

                editor.commit();
            }
        } else {
            // A missing file also has length 0, so it counts as a failed take; the dialog either
            // retakes through the still button or finishes.
            if ((int) file.length() == 0) {
                // 无录音文件
                new AlertDialog.Builder(this).setMessage("录制失败，是否重新录制？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                findViewById(R.id.still).performClick();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            } else {
                // 文件存在，保存文件
                SharedPreferences mySharedPreferences = getSharedPreferences(
                        "record", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();

                model.accompanytimelength = duration;
                model.datetime = timeStr;
                model.songsurl = outPath;
                String json = new Gson().toJson(model);
                editor.putString(fileName, json);

                editor.commit();

                // Switches the screen to review mode: countdown, prompt and LED are hidden, and
                // give-up is replaced by upload.
                daojishi.setVisibility(View.INVISIBLE);
                prompt.setVisibility(View.INVISIBLE);
                led.clearAnimation();
                led.setVisibility(View.INVISIBLE);
                giveup.setVisibility(View.INVISIBLE);
                upload.setVisibility(View.VISIBLE);

                //录音结束开始回放
                mMediaPlayer.reset();
                isplayBack = true;
                try {
                    mMediaPlayer.setDataSource(outPath);
                    Log.d(TAG, "播放");
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    progressBar.setMax(mMediaPlayer.getDuration());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                save.setBackgroundResource(R.drawable.pause_button);

                // 开始更新回放进度
                mUpdateProgressHandler.post(mUpdateProgressRunnable);
            }

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The original finishing only resets the popup's play icon, and only if the popup has been
        // shown at least once.
        if (mp == oMediaPlayer) {
            if (playBtn != null) {
                playBtn.setBackgroundResource(R.drawable.listen_view_play);
            }
        }

        // When playback of the mix ends, the progress bar is filled and the play icon shown, so
        // save can restart it.
        if (mp == mMediaPlayer && isplayBack) {
            progressBar.setProgress(mMediaPlayer.getDuration());
            save.setBackgroundResource(R.drawable.play_button);
        }

        // If the accompaniment ends during a take that no dialog or retake has interrupted, the
        // take is finished through stopRecord.
        if (mp == mMediaPlayer && !isplayBack && !isbreak) {
            stopRecord();
        }

        Log.e("H3c", "completion");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // During review, back just leaves. During a take, both tracks pause and the message
            // depends on more than 30 whole seconds: 30999 ms gives 30 and the short-take warning,
            // while 31000 ms gives the save message.
            case R.id.back:
                if (isplayBack) {
                    finish();
                } else {
                    mMediaPlayer.pause();
                    recorder.pauseRecord();

                    String messageStr = "录音小于30秒将不会被保存，您确认返回吗？";
                    Log.d("录音", mMediaPlayer.getCurrentPosition() + "");
                    if (mMediaPlayer.getCurrentPosition() / 1000 > 30) {
                        messageStr = "您确认返回吗？返回后您的录音将自动保存";
                    }

                    new AlertDialog.Builder(this).setMessage(messageStr)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        isbacksave = true;
                                        isbreak = true;

                                        // The position is checked again after the dialog. The
                                        // player was paused before the dialog opened, so it is the
                                        // same value. stopRecord only runs above 30 seconds, and
                                        // with isbacksave set it only saves the take.
                                        // recorder.stop(false) below runs only if stopRecord did
                                        // not, so it never discards the kept take.
                                        if (mMediaPlayer.getCurrentPosition() / 1000 > 30) {
                                            stopRecord();
                                        }

                                        // This covers the case of 30 seconds or less, where
                                        // stopRecord did not run and the take thread is still
                                        // spinning.
                                        isRuning = false;
                                        if (mMediaPlayer != null) {
                                            mMediaPlayer.stop();
                                        }

                                        if (recorder != null && recorder.isStart()) {
                                            recorder.stop(false);
                                        }

                                        finish();
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Cancel resumes both tracks; isplayBack is false in this
                                        // branch, so capture resumes too.
                                        mMediaPlayer.start();
                                        if (!isplayBack) {
                                            recorder.continueRecord();
                                        }
                                    }
                                }).show();
                }

                break;

            case R.id.original:
                // 原声===============================================
                pauseRecord();
                showPopwindow();

                // Only one timer runs at a time: any earlier one is cancelled before a new one
                // posts 100 ms ticks to oHandler.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        oHandler.sendMessage(message);
                    }
                }, 0, 100);

                // isPlay lets onPrepared start the original if asynchronous preparation finishes
                // after this point; a prepared one starts here.
                isPlay = true;
                seekBar.setProgress(0);
                playBtn.setBackgroundResource(R.drawable.listen_view_pause);
                if (oPrepared) {
                    oMediaPlayer.start();
                    seekBar.setMax(oMediaPlayer.getDuration());
                    oMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition()); // 设播放位置为录音位置
                }

                break;

            case R.id.giveup:
                mMediaPlayer.pause();
                recorder.pauseRecord();

                // Confirming marks the stop as manual, ends the recorder with stop(false) and
                // leaves without saving any preference entry; cancelling resumes both tracks.
                new AlertDialog.Builder(this)
                        .setMessage("确定放弃演唱吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                isbreak = true;

                                isRuning = false;
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.stop();
                                }

                                if (recorder != null) {
                                    recorder.stop(false);
                                }

                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mMediaPlayer.start();
                                if (!isplayBack) {
                                    recorder.continueRecord();
                                }
                            }
                        }).show();
                break;

            case R.id.upload:
                // Each press adds 1 to style, e.g. "0" becomes "1", and passes it to
                // UserCenterActivity.
                style = String.valueOf(Integer.parseInt(style) + 1);
                mMediaPlayer.pause();
                String messageStr = "录音小于30秒无法上传!";
                // The check uses the full duration of what mMediaPlayer holds, and needs at least
                // 31000 ms because of the integer division.
                if (mMediaPlayer.getDuration() / 1000 > 30) {
                    isRuning = false;
                    Intent intent = new Intent(this, UserCenterActivity.class);
                    intent.putExtra("style", style);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(this).setMessage(messageStr)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
                }
                break;

            case R.id.save:
                // During review, save toggles playback and its icon.
                if (isplayBack) {// 回放
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        save.setBackgroundResource(R.drawable.play_button);
                    } else {
                        mMediaPlayer.start();
                        save.setBackgroundResource(R.drawable.pause_button);
                    }

                } else {// 录音中
                    // Unlike back, confirming here calls stopRecord at any length, so the
                    // 30-second threshold only changes the message. isbreak marks the stop as
                    // manual for onCompletion.
                    mMediaPlayer.pause();
                    recorder.pauseRecord();

                    String messageStr2 = "录音小于30秒将不能上传，您确认结束录音吗？";
                    Log.d("录音", mMediaPlayer.getCurrentPosition() + "");
                    if (mMediaPlayer.getCurrentPosition() / 1000 > 30) {
                        messageStr2 = "您确认结束录音吗？";
                    }

                    new AlertDialog.Builder(this).setMessage(messageStr2)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    isbreak = true;

                                    stopRecord();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            mMediaPlayer.start();
                            if (!isplayBack) {
                                recorder.continueRecord();
                            }
                        }
                    }).show();
                }
                break;

            case R.id.still:
                // Retake: restores the recording UI and a fresh LED blink and stops the
                // accompaniment. It then either deletes the saved entry and mix of a take under
                // review, or discards the take in progress with stop(false).
                style = "0";
                isbreak = true;

                daojishi.setVisibility(View.INVISIBLE);
                prompt.setVisibility(View.VISIBLE);
                led.setVisibility(View.VISIBLE);
                giveup.setVisibility(View.VISIBLE);
                upload.setVisibility(View.INVISIBLE);
                save.setBackgroundResource(R.drawable.commit_record);

                led.clearAnimation();
                statAnimation();

                isRuning = false;

                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }

                if (isplayBack) {
                    /**
                     * 在已保存的录音记录中找到本次录音的记录并删除，然后删除录音文件
                     */
                    SharedPreferences mySharedPreferences = getSharedPreferences(
                            "record", MODE_PRIVATE);

                    // Each saved value is parsed back with Gson, and only the first entry whose
                    // songsurl equals outPath is removed.
                    Map<String, ?> map = mySharedPreferences.getAll();

                    //遍历map中所有数据
                    for (Map.Entry<String, ?> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String jsonValue = mySharedPreferences.getString(key, "123");
                        GetRequestListRequest.RequsetModel saveModel = new com.google.gson.Gson()
                                .fromJson(jsonValue, GetRequestListRequest.RequsetModel.class);

                        if (saveModel.songsurl.equals(outPath)) {
                            mySharedPreferences.edit().remove(key).commit();
                            break;
                        }
                    }

                    // 删除本次录音的文件
                    File lastRecord = new File(outPath);
                    // Deletes the mix itself; the next take reuses the same outPath because
                    // timeStr does not change.
                    deleteFile(lastRecord);

                } else {
                    if (recorder != null) {
                        recorder.stop(false);
                    }
                }

                // The last take's thread sees isRuning cleared before the next take sets it again.
                joinTake();
                startRecord();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(headsetPlugReceiver);
        Log.i(TAG, "onDestroy");
        // A take still running ends without its mix, and the lyric redraws stop.
        isRuning = false;
        joinTake();
        if (recorder.isStart()) {
            recorder.stop(false);
        }
        // Stops the 100 ms lyric redraw messages to handler.
        lrcTimer.cancel();
        mUpdateProgressHandler.removeCallbacks(mUpdateProgressRunnable);
        mMediaPlayer.release();
        mMediaPlayer = null;

        oMediaPlayer.release();
        oMediaPlayer = null;
    }

    /**
     * Waits until the take's thread has left its loop, once isRuning is cleared.
     */
    private void joinTake() {
        // Blocks the UI thread until the take thread ends. It would never return while isRuning is
        // set, so both callers clear it first.
        try {
            if (takeThread != null) {
                takeThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换混响按钮的选中状态
     * @param index
     */
    public void selectImage(int index){
        if(this.index == index){
            return;
        }
        View ivs[] = {reverb_0,reverb_1,reverb_2,reverb_3,reverb_4};
        selected.setBackgroundResource(normals[this.index]);
        this.index=index;
        selected=ivs[index];
        selected.setBackgroundResource(selects[index]);
    }

    //更新播放进度、倒计时和歌词
    Runnable mUpdateProgressRunnable = new Runnable() {

        @Override
        public void run() {
            // Acts only while the accompaniment or mix is playing, so a paused take freezes the
            // display; the Runnable reposts itself every 1000 ms until removeCallbacks.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                String curDuration = DateFormat.format("mm:ss",
                        mMediaPlayer.getCurrentPosition()).toString();
                start.setText(curDuration);
                progressBar.setProgress(mMediaPlayer.getCurrentPosition());

                int time = mMediaPlayer.getCurrentPosition() / 1000;

                // With startTime 12.5, seconds 9, 10 and 11 show 3, 2 and 1, and second 12 gives
                // 0, which is skipped. With startTime 12.0, second 8 gives 4, which is skipped, so
                // at most 3, 2, 1 appear.
                if (time >= startTime - 4 && time < startTime && !isplayBack) {
                    int number = (int)startTime - time;
                    if(number!=0 && number!=4){
                        daojishi.setVisibility(View.VISIBLE);
                        daojishi.setText("" + number);
                    }
                }

                // From one second before the first lyric onward, this hides the countdown and
                // switches the LED and prompt to recording; it has no isplayBack check, so it also
                // runs during playback.
                if (time >= startTime - 1) {
                    daojishi.setVisibility(View.INVISIBLE);
                    led.setBackgroundResource(R.drawable.red_yuan);
                    prompt.setText("正在录音");
                }

                //滚动歌词
                lrcView.SelectIndex(mMediaPlayer.getCurrentPosition());
                // Each passed lyric line moves the view up 95 from 65, e.g. lrcIndex 2 gives 65 -
                // 190 = -125.
                lrcView.setOffsetY(65 - lrcView.lrcIndex * 95);
                // Replaces the length taken from the model with the player's own duration.
                mDuration = DateFormat.format("mm:ss", mMediaPlayer.getDuration()).toString();
                end.setText(mDuration);
            }
            mUpdateProgressHandler.postDelayed(mUpdateProgressRunnable, 1000);
        }
    };


    private void mediaPlayerTimer() {
        // Started once in onCreate; the timer thread cannot touch views, so each tick posts to
        // handler, which redraws on the UI thread.
        lrcTimer = new Timer();
        lrcTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 0, 100);
    }

    /**
     * 下载歌词文件，本地已存在时直接加载
     * @param urlString
     * @param path
     * @throws IOException
     */
    public void down_file(String urlString, final String path) throws IOException {
        String filename = model.lyricguid + ".txt";
        String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/CCTV11_Download/" + filename;
        File file = new File(filePath);
        // An existing local copy is loaded at once through message 2, without any download.
        if (file.exists()) {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        } else {
            URL url;
            try {
                url = new URL(urlString);
                connection = url.openConnection();
                // Connect and read timeouts are 6 seconds. An IOException is printed and no
                // message 2 is sent, so lyrics stay empty and startTime stays 0.
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);

                if (connection.getReadTimeout() == 5) {
                    Log.i("---------->", "当前网络有问题");
                }

                inputStream = connection.getInputStream();
                // 读取输入流
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String data = null;
                // Each line gets "\n" back, so the saved file keeps its lines, which handler later
                // joins without separators.
                while ((data = br.readLine()) != null) {
                    sb.append(data + "\n");
                }
                br.close();
                String result = sb.toString();

                // 结果写入文件
                boolean saveSuccess = string2File(result, filePath);

                // Message 2 is sent only after a successful write, so handler reads a complete
                // file.
                if (saveSuccess) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 将字符串写入到文本文件中
     */
    public static boolean string2File(String res, String filePath) {
        // Returns false only when an IOException occurs; missing parent folders are created first,
        // and the text is copied in 1024-char chunks.
        boolean flag = true;
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            File distFile = new File(filePath);
            if (!distFile.getParentFile().exists())
                distFile.getParentFile().mkdirs();
            bufferedReader = new BufferedReader(new StringReader(res));
            bufferedWriter = new BufferedWriter(new FileWriter(distFile));
            char buf[] = new char[1024]; // 字符缓冲区
            int len;
            while ((len = bufferedReader.read(buf)) != -1) {
                bufferedWriter.write(buf, 0, len);
            }
            bufferedWriter.flush();
            bufferedReader.close();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
            return flag;
        } finally {
            // The finally block closes both streams again after the normal closes; on failure it
            // is the path that releases them.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * 显示原声弹框
     */
    private void showPopwindow() {
        //原声弹框的布局
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.activity_original_view, null);
        // A new popup and view are built on every call, and oStart, oEnd, seekBar and playBtn are
        // pointed at the new views, so oHandler and the seek callbacks act on the latest popup.
        final PopupWindow window = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        //获取焦点
        window.setFocusable(true);

        //设置popwindow的背景颜色
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);

        //声明动画的样式
        window.setAnimationStyle(R.style.mypopwindow_anim_style);

        //显示原声弹框
        window.showAtLocation((View) findViewById(R.id.start), Gravity.BOTTOM,0,0);

        // The original button keeps its selected look until the dismiss listener restores it.
        original.setBackgroundResource(R.drawable.original_selected);

        oStart = (TextView) view.findViewById(R.id.start);
        oEnd = (TextView) view.findViewById(R.id.end);

        seekBar = (SeekBar) view.findViewById(R.id.timeSlider);
        seekBar.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(this);

        playBtn = (Button) view.findViewById(R.id.playBtn);
        // Toggles the original and keeps isPlay in step with it, so a late onPrepared respects the
        // user's choice.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oMediaPlayer.isPlaying()) {
                    isPlay = false;
                    oMediaPlayer.pause();
                    playBtn.setBackgroundResource(R.drawable.listen_view_play);
                } else {
                    isPlay = true;
                    oMediaPlayer.start();
                    playBtn.setBackgroundResource(R.drawable.listen_view_pause);
                }
            }
        });

        // Dismissing hands control back to the take: the original pauses, its timer stops, capture
        // resumes unless a mix is under review, and the accompaniment starts again.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                oMediaPlayer.pause();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                System.out.println("popWindow消失");
                original.setBackgroundResource(R.drawable.original_normal);
                isPlay = false;
                if (!isplayBack) {
                    recorder.continueRecord();
                }

                mMediaPlayer.start();
            }
        });
    }
    /**
     * 录音指示灯呼吸动画
     */
    private void statAnimation() {
        // Fades the LED from opaque to clear over 500 ms and back, repeating until clearAnimation
        // is called.
        Animation alpha = new AlphaAnimation(1f, 0.00f);
        alpha.setDuration(500);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        led.startAnimation(alpha);
    }

    /**
     * 删除文件或文件夹及其下所有文件
     *
     * @param file 要删除的文件或文件夹
     */
    public void deleteFile(File file) {
        // Recurses into folders before deleting them, because File.delete does not remove a
        // non-empty folder; a missing path is ignored.
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                }
            }
            // Runs for both files and folders; for a file it repeats the delete above.
            file.delete();
        }
    }

    /**
     * 判断是否插入了耳机
     */
    private boolean isHeadsetExists(){
        // Reads up to 1024 chars of the switch file and parses them, trimmed, as an integer. A
        // missing file, a read error or a non-number leaves the state at 0, which counts as no
        // headset.
        boolean flag = false;

        int newState = 0;
        char[] buffer = new char[1024];
        try {
            FileReader file = new FileReader(HEADSET_STATE_PATH);
            int len =file.read(buffer, 0, 1024);
            file.close();
            newState = Integer.valueOf((new String(buffer, 0, len)).trim());
        } catch (FileNotFoundException e) {
            Log.e("FMTest", "This kernel does not have wired headset support");
        } catch (Exception e) {
            Log.e("FMTest", "", e);
        }

        if(newState!= 0){
            flag = true;
        }

        return flag;
    }

    //耳机插拔广播
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        /**
         * Reacts only to broadcasts that carry "state": 0 calls recorder.stopPlay, 1 calls
         * startPlay, and other values do nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断是否含有监听耳机的广播传递过来的state的值
            if (intent.hasExtra("state")) {
                // 等于0的时候拔出耳机
                if (intent.getIntExtra("state", 0) == 0) {
                    System.out.println("LUYINGactivity 检测没有耳机关");
                    recorder.stopPlay();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // 等于1的时候插入耳机
                    recorder.startPlay();
                    System.out.println("LUYINGactivity 检测有耳机开");
                }
            }
        }
    }


    /**
     * 监听返回事件，如果大于30秒直接保存
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles back the same way as the back button in onClick: leave during review, otherwise
        // pause and confirm, saving only above 30 whole seconds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isplayBack) {
                finish();
            } else {
                mMediaPlayer.pause();
                recorder.pauseRecord();

                String messageStr = "录音小于30秒将不会被保存，您确认返回吗？";
                Log.d("录音", mMediaPlayer.getCurrentPosition() + "");
                if (mMediaPlayer.getCurrentPosition() / 1000 > 30) {
                    messageStr = "您确认返回吗？返回后您的录音将自动保存";
                }

                new AlertDialog.Builder(this).setMessage(messageStr)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                isbacksave = true;
                                isbreak = true;

                                if (mMediaPlayer.getCurrentPosition() / 1000 > 30) {
                                    stopRecord();
                                }

                                isRuning = false;
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.stop();
                                }

                                if (recorder != null && recorder.isStart()) {
                                    recorder.stop(false);
                                }

                                finish();
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mMediaPlayer.start();
                                if (!isplayBack) {
                                    recorder.continueRecord();
                                }
                            }
                        }).show();
            }
        }

        // Returns false for every key, including back.
        return false;
    }
}
