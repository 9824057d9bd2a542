package com.pelvania.changxiba.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyric view. read() loads an LRC file ("[mm:ss.xx]text" lines) into static state shared by every
 * instance; the lines are drawn 95 px apart from offsetY, the current line highlighted.
 */
public class LrcView extends View {

    private static final int LINE_HEIGHT = 95;
    private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)");

    private static List<Integer> lrcTimes = new ArrayList<Integer>();
    private static List<String> lrcTexts = new ArrayList<String>();

    /**
     * Index of the line that SelectIndex found for the play time.
     */
    public int lrcIndex = 0;
    private float offsetY = 0;
    private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LrcView(Context context) {
        super(context);
        init();
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        normalPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        setColor(Color.GRAY, Color.rgb(255, 102, 0));
        SetTextSize();
    }

    /**
     * Reads the lyric file; lines without a time tag are skipped. A missing file leaves no lines.
     */
    public static void read(String path) {
        lrcTimes.clear();
        lrcTexts.clear();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                Matcher m = LINE.matcher(line.trim());
                if (m.matches()) {
                    // [01:02.50] is 62500 ms.
                    lrcTimes.add(Integer.parseInt(m.group(1)) * 60000 + Math.round(Float.parseFloat(m.group(2)) * 1000));
                    lrcTexts.add(m.group(3));
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the text so that the longest line fits the screen width, at most 40 px.
     */
    public void SetTextSize() {
        int max = 1;
        for (String text : lrcTexts) {
            max = Math.max(max, text.length());
        }
        float size = Math.min(40, getResources().getDisplayMetrics().widthPixels / (float) (max + 2));
        normalPaint.setTextSize(size);
        highlightPaint.setTextSize(size);
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setColor(int normal, int highlight) {
        normalPaint.setColor(normal);
        highlightPaint.setColor(highlight);
    }

    /**
     * Sets lrcIndex to the last line that starts at or before the play time in ms.
     */
    public void SelectIndex(int time) {
        int index = 0;
        for (int i = 0; i < lrcTimes.size(); i++) {
            if (lrcTimes.get(i) <= time) {
                index = i;
            }
        }
        lrcIndex = index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        for (int i = 0; i < lrcTexts.size(); i++) {
            float y = offsetY + i * LINE_HEIGHT;
            if (y < -LINE_HEIGHT || y > getHeight() + LINE_HEIGHT) {
                continue;
            }
            canvas.drawText(lrcTexts.get(i), x, y, i == lrcIndex ? highlightPaint : normalPaint);
        }
    }
}
