/*
 * Draws a horizontal playback time ruler centered on currentTime and lets the user drag it to pick
 * a time or pinch to change the zoom. Recording data for each slot lives in three SparseArrays
 * that share integer keys; bindPlaybackInfo and syncPlaybackInfos fill them. currentIndex picks
 * which slot onDraw shades and whose start and end bound a drag. Drags and pinches are reported
 * through EventBus as PlaybackEvent jump-start, jump-end and zoom-level events, while callers move
 * the cursor with setCurTime or advanceOneSecond. Times are held in milliseconds, but getCurTime,
 * getStartTime and getEndTime return seconds.
 */
package com.dalverix.mvms.widget.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;

import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.TimeFormatUtils;
import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.event.PlaybackEvent;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 回放时间轴
 */

public class PlayTimeBar extends View {
    /**
     * Key into fileInfos, startTimes and endTimes for the slot being shaded and clamped against;
     * it is also the index carried by each PlaybackEvent posted here.
     */
    private int currentIndex = 0;
    private float lastTouchX;//最后一次触屏事件的x坐标
    /**
     * Epoch milliseconds under the center cursor; init seeds it with the wall clock.
     */
    private long currentTime;//当前时间
    private float centerX;//水平方向上时间轴中心点
    private int viewWidth;//当前View宽
    private int viewHeight;//当前View高
    private int barHeight;//时间轴高度
    private int tickWidth;//小标尺宽度，也等于小标尺记录时宽度
    private int rulerHeight;//小尺子高度
    private int textHeight;//该尺寸标度文字的测量高度
    /**
     * Derived as basePixelsPerHour / 3600, so 250 px per hour gives about 0.0694 px per second; it
     * stays 0 until onSizeChanged or setMultipleValue sets it.
     */
    private float pixelsPerSecond;//每秒钟代表的像素个数，即时间跨度为1s时标尺的长度
    private int basePixelsPerHour = 250;//每小时代表的像素个数，即时间跨度为1h时标尺的长度

    private Paint tickTextPaint;//小标尺文字画笔
    private Paint timeTextPaint;//时间文字画笔
    private Paint barPaint;//时间轴画笔
    private Paint cursorPaint;//中心线画笔

    private final static int BLUE_COLOR = Color.parseColor("#0000FF");
    private final static int TEAL_COLOR = Color.parseColor("#009688");
    private final static int RED_COLOR = Color.parseColor("#FF0000");
    private final static int AMBER_COLOR = Color.parseColor("#ffc107");
    private final static int LIGHT_BLUE_COLOR = Color.parseColor("#03a9f4");

    private int tickMinutes;//小标尺代表的分钟数
    private int zoomLevel;//显示的比例级别

    /**
     * Per-slot recording data, the first record's start and the latest record end in milliseconds;
     * the three arrays are written and removed together under the same key.
     */
    SparseArray<PlaybackFileInfo> fileInfos = new SparseArray<>();
    SparseArray<Long> startTimes = new SparseArray<>();
    SparseArray<Long> endTimes = new SparseArray<>();
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Scale factor at the last zoom step, the baseline that onScale compares against.
     */
    private float lastScaleFactor = 0;
    /**
     * Set while two or more pointers are down and cleared on ACTION_UP or ACTION_CANCEL; while
     * set, single-pointer events are ignored so the end of a pinch is not read as a drag.
     */
    private boolean scaling = false;
    /**
     * When false, drawRecordSegments paints only the gray bar.
     */
    private boolean drawRecords = true;

    public PlayTimeBar(Context context) {
        this(context, null);
    }

    public PlayTimeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化画笔 布局等
     */
    private void init() {
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(LIGHT_BLUE_COLOR);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickTextPaint.setColor(Color.WHITE);
        tickTextPaint.setTextSize(DensityUtil.spToPx(getContext(), 8));
        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setTextSize(DensityUtil.spToPx(getContext(), 10));
        Paint.FontMetrics fontMetrics = timeTextPaint.getFontMetrics();
        textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
        // Being clickable makes View.onTouchEvent consume ACTION_DOWN, so the MOVE and UP events
        // that onTouchEvent handles keep arriving.
        setClickable(true);
        currentTime = System.currentTimeMillis();
        tickMinutes = 60;
        scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
        basePixelsPerHour = 250;
    }

    /**
     * Converts the millisecond cursor to whole seconds, truncating.
     */
    public long getCurTime() {
        return currentTime/1000L;
    }

    /**
     * If endIndex holds no slot, the startIndex slot moves there and its key is removed; otherwise
     * the two slots trade all three entries. currentIndex is not changed, so it still names the
     * same key.
     */
    public void swapItems(int startIndex, int endIndex) {
        Long st = startTimes.get(endIndex);
        if (st == null) {
            fileInfos.put(endIndex, fileInfos.get(startIndex));
            startTimes.put(endIndex, startTimes.get(startIndex));
            endTimes.put(endIndex, endTimes.get(startIndex));
            fileInfos.delete(startIndex);
            startTimes.delete(startIndex);
            endTimes.delete(startIndex);
        } else {
            Long et = endTimes.get(endIndex);
            PlaybackFileInfo fi = fileInfos.get(endIndex);
            fileInfos.put(endIndex, fileInfos.get(startIndex));
            startTimes.put(endIndex, startTimes.get(startIndex));
            endTimes.put(endIndex, endTimes.get(startIndex));
            fileInfos.put(startIndex, fi);
            startTimes.put(startIndex, st);
            endTimes.put(startIndex, et);
        }
    }

    public boolean isSpecialPlaybackType(int index) {
        return fileInfos.get(index).playbackType == 65534;
    }

    /**
     * Bounds are inclusive: a record starting at t with offset d contains both t and t + d, all in
     * milliseconds.
     */
    public boolean isTimeInRecord(int index, long millis) {
        PlaybackFileInfo fileInfo = fileInfos.get(index);
        for (PlaybackFileData fileData: fileInfo.list) {
            if (millis >= fileData.millis &&
                    millis <= fileData.millis + fileData.offset) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unboxing the stored Long means the index must have been bound, or a NullPointerException is
     * thrown.
     */
    public long getEndTime(int index) {
        return endTimes.get(index)/1000L;
    }

    public long getStartTime(int index) {
        return startTimes.get(index)/1000L;
    }

    /**
     * Returns milliseconds. An empty list gives 0 and a single record gives its end. Otherwise
     * adjacent pairs are scanned in list order, and the next start is returned when time lies
     * strictly between two starts: with starts 10:00 and 11:00, time 10:30 returns 11:00. A time
     * equal to a start, or outside the scanned starts, gives 0.
     */
    public long getNextRecordStart(int index, long time) {
        PlaybackFileInfo playbackFileInfo = fileInfos.get(index);
        if (playbackFileInfo.list.size() == 0) {
            return 0;
        } else if (playbackFileInfo.list.size() == 1) {
            PlaybackFileData playbackFileData = playbackFileInfo.list.get(0);
            return playbackFileData.millis + playbackFileData.offset;
        } else {
            for (int i = 0; i < playbackFileInfo.list.size() - 1; i++) {
                PlaybackFileData currentFileData = playbackFileInfo.list.get(i);
                PlaybackFileData nextFileData = playbackFileInfo.list.get(i+1);
                if (time > currentFileData.millis && time < nextFileData.millis) {
                    return nextFileData.millis;
                }
            }
        }
        return 0;
    }

    /**
     * Stores one slot and moves the cursor to its start. The start is the first entry's millis and
     * the end is the largest millis + offset, so records at 09:00 for 30 min and 10:00 for 15 min
     * give 09:00 and 10:15. The list must be non-empty because get(0) is read.
     */
    public void bindPlaybackInfo(int index, LiveViewInfo liveViewInfo, PlaybackFileInfo playbackFileInfo) {
        int numRecords = playbackFileInfo.list.size();
        long st = playbackFileInfo.list.get(0).millis;
        long et = 0;
        for (PlaybackFileData fileData: playbackFileInfo.list) {
            if (fileData.millis + fileData.offset > et) {
                et = fileData.millis + fileData.offset;
            }
        }
        fileInfos.put(index, playbackFileInfo);
        startTimes.put(index, st);
        endTimes.put(index, et);
        currentTime = st;
        liveViewInfo.setPlaybackTime(st);
    }

    /**
     * Pairs live views with file infos by position and fills slots 0 to n-1 as bindPlaybackInfo
     * does, where n is the shorter list's size. If either list is empty, nothing changes. Each
     * record list must be non-empty, and keys at n or above stay in the arrays.
     */
    public void syncPlaybackInfos(List<LiveViewInfo> liveViewInfos,
                                  List<PlaybackFileInfo> playbackFileInfos) {
        int liveViewSize = liveViewInfos.size();
        int fileInfoSize = playbackFileInfos.size();
        int syncSize = Math.min(liveViewSize, fileInfoSize);
        if (syncSize == 0) {
            return;
        }
        // The longer caller list is trimmed in place from the end, down to syncSize entries.
        if (liveViewSize > syncSize) {
            for (int i = liveViewSize - 1; i >= syncSize; i--) {
                liveViewInfos.remove(i);
            }
        }
        if (fileInfoSize > syncSize) {
            for (int i = fileInfoSize - 1; i >= syncSize; i--) {
                playbackFileInfos.remove(i);
            }
        }
        for (int a = 0; a < syncSize; a++) {
            int numRecords = playbackFileInfos.get(a).list.size();
            long st = playbackFileInfos.get(a).list.get(0).millis;
            long et = 0;
            for (PlaybackFileData fileData: playbackFileInfos.get(a).list) {
                if (fileData.millis + fileData.offset > et) {
                    et = fileData.millis + fileData.offset;
                }
            }
            fileInfos.put(a, playbackFileInfos.get(a));
            startTimes.put(a, st);
            endTimes.put(a, et);
            liveViewInfos.get(a).setPlaybackTime(st);
        }
        currentTime = startTimes.get(0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        currentIndex = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = viewWidth / 2;
        int baseY = viewHeight * 4 / 7;
        String time = TimeFormatUtils.formatDefault(currentTime);//格式化当前时间
        Calendar c = Calendar.getInstance();//获取日历实例
        c.setTimeInMillis(currentTime);
        //第一个小标尺肯定不会正好和cx坐标相等，找到与之最接近的小标尺的x并在其左侧第七个小标尺外开始绘制
        int remainder = c.get(Calendar.MINUTE) % tickMinutes;
        // Example at zoomLevel 0 (about 0.0694 px/s, 60-minute ticks) and time 10:25:30: remainder
        // is 25 and remainderSecond 1530, so the 10:00 tick lies about 106 px left of center.
        // detalX is 250, the calendar steps back to 02:00 and drawX moves 7 ticks left. The loop
        // then labels 03:00 through 18:00, with 10:00 at i = 7.
        int remainderSecond = remainder * 60 + c.get(Calendar.SECOND);
        int drawX = cx - (int) (remainderSecond * 1f * pixelsPerSecond) - tickWidth / 2;
        int textBaseY = baseY - rulerHeight - tickWidth * 2;
        int detalX = (int) (tickMinutes * 60 * pixelsPerSecond);
        c.add(Calendar.MINUTE, -remainder);//和标尺对齐，减去余出的分钟
        c.add(Calendar.MINUTE, -8 * tickMinutes);//开始位置为待画标尺的左侧第八个
        drawX -= detalX * 7;
        int number = 16;
        for (int i = 0; i < number; i++) {//画出16个标尺，相邻标尺相距tickMinutes分钟
            c.add(Calendar.MINUTE, tickMinutes);
            String str = c.get(Calendar.HOUR_OF_DAY) + ":" + String.format(Locale.getDefault(),"%02d", c.get(Calendar.MINUTE));
            int x = drawX + detalX * i;
            canvas.drawRect(x, baseY - rulerHeight, x + tickWidth, baseY, tickTextPaint);
            canvas.drawText(str, x - tickTextPaint.measureText(str) / 2, textBaseY, tickTextPaint);
        }
        // Using textHeight as the baseline keeps the centered current-time text inside the top of
        // the view.
        canvas.drawText(time, (viewWidth - timeTextPaint.measureText(time)) / 2, textHeight, timeTextPaint);
        // The cursor line is drawn last so it lies over the record segments.
        drawRecordSegments(canvas);
        canvas.drawLine(centerX, textHeight + tickWidth * 2, centerX, viewHeight, cursorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Sizes follow the height: at 200 px, the bar is 50 tall, ticks 5 wide and rulers 20 tall.
        barHeight = h / 4;
        centerX = w / 2;
        // Recomputed from basePixelsPerHour so a resize keeps the current zoom.
        pixelsPerSecond = basePixelsPerHour / 3600f;
        tickWidth = h / 40;
        rulerHeight = h / 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing scaling before the pointer-count test lets the final single-pointer UP of a
        // pinch still post EVENT_JUMP_END.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP ||
                MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL) {
            scaling = false;
        }
        if (event.getPointerCount() == 1){
            if (scaling) {
                return false;
            }
            int actionMasked = MotionEventCompat.getActionMasked(event);
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                    EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_JUMP_START, currentIndex));
                    lastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    // Dragging left gives a positive diffX and moves time forward. At zoomLevel 0,
                    // a 50 px step is 50 / 0.0694 ≈ 720 s, adding 720000 ms.
                    float diffX = lastTouchX - moveX;
                    float diffTime = diffX / pixelsPerSecond;
                    int mSecond = (int) (diffTime * 1000f);
                    currentTime = currentTime + mSecond;
                    Long st = startTimes.get(currentIndex);
                    Long et = endTimes.get(currentIndex);
                    // The cursor is clamped to the current slot's start and end only when that
                    // slot is bound; otherwise the drag is unbounded.
                    if (st != null && et != null) {
                        if (currentTime < st) {
                            currentTime = st;
                        }
                        if (currentTime > et) {
                            currentTime = et;
                        }
                    }
                    lastTouchX = moveX;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_JUMP_END, currentIndex, currentTime));
                    break;
            }
        } else {
            // Any event with two or more pointers goes to the scale detector instead of the drag
            // logic.
            scaling = true;
            scaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void clearFiles() {
        // Walks positions from the end and removes each key of startTimes from all three arrays,
        // which hold the same keys. postInvalidate allows calling this off the UI thread.
        for (int a = startTimes.size() - 1; a >= 0; a--) {
            int key = startTimes.keyAt(a);
            fileInfos.delete(key);
            startTimes.removeAt(a);
            endTimes.delete(key);
        }
        currentIndex = 0;
        postInvalidate();
    }

    /**
     * SparseArray.remove acts as delete; a redraw is requested only once the last slot is gone.
     */
    public void removeFile(int index) {
        fileInfos.remove(index);
        startTimes.remove(index);
        endTimes.remove(index);
        if (startTimes.size() == 0) {
            invalidate();
        }
    }

    /**
     * Moves the cursor one second without clamping to the slot's end.
     */
    public void advanceOneSecond() {
        currentTime += 1000L;
        invalidate();
    }

    /**
     * 设置当前索引并刷新
     */
    public void setCurIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    /**
     * 设置当前时间并刷新
     */
    public void setCurTime(long time, boolean drawRecords) {
        // drawRecords is stored before the redraw so the next onDraw uses it.
        this.drawRecords = drawRecords;
        if (time > 0) {
            currentTime = time;
        } else {
            currentTime = System.currentTimeMillis();
        }
        invalidate();
    }

    /**
     * 根据播放记录数据画出时间轴
     */
    private void drawRecordSegments(Canvas canvas) {
        // The gray bar sits at the same baseY as the ticks in onDraw and is then covered by record
        // segments.
        int baseY = viewHeight * 4 / 7;
        barPaint.setColor(Color.GRAY);
        canvas.drawRect(0, baseY, viewWidth, baseY + barHeight, barPaint);
        if (!drawRecords) {
            return;
        }
        PlaybackFileInfo playbackFileInfo = fileInfos.get(currentIndex);
        if (playbackFileInfo == null || playbackFileInfo.list.size() <= 0) {
            return;
        }
        for (PlaybackFileData playbackFileData: playbackFileInfo.list) {
            // Records with bit 0 of type set are drawn in blue in this pass. Records with any of
            // bits 1 to 15 set are drawn in red in the next pass, so red covers blue where they
            // overlap.
            if ((playbackFileData.type & 0x0001) > 0) {
                // Example: with the cursor at 10:00:00 and a record from 09:59:00 lasting 120000
                // ms at 0.0694 px/s, left is about cx - 4.2 and right about cx + 4.2. Each time
                // difference is truncated to whole seconds before scaling.
                float leftXFront = viewWidth / 2 - (currentTime - playbackFileData.millis) / 1000L * pixelsPerSecond;
                float rightXFront = viewWidth / 2 - (currentTime - playbackFileData.millis - playbackFileData.offset) / 1000L * pixelsPerSecond;
                barPaint.setColor(BLUE_COLOR);
                canvas.drawRect(leftXFront, baseY, rightXFront, baseY + barHeight, barPaint);
            }
        }
        for (PlaybackFileData playbackFileData: playbackFileInfo.list) {
            if ((playbackFileData.type & 0xfffe) > 0) {
                float leftXFront = viewWidth / 2 - (currentTime - playbackFileData.millis) / 1000L * pixelsPerSecond;
                float rightXFront = viewWidth / 2 - (currentTime - playbackFileData.millis - playbackFileData.offset) / 1000L * pixelsPerSecond;
                barPaint.setColor(RED_COLOR);
                canvas.drawRect(leftXFront, baseY, rightXFront, baseY + barHeight, barPaint);
            }
        }
    }

    /**
     * 设置比例级别并刷新
     */
    public void setMultipleValue(int value) {
        // Levels 0 to 4 give div 1, 2, 4, 8 or 16, so 250 to 4000 px per hour. At level 2 (1000 px
        // per hour, 15-minute ticks), ticks sit 250 px apart.
        zoomLevel = value;
        int div = 1;
        switch (value) {
            case 0://1小时
                tickMinutes = 60;
                break;
            case 1://半小时
                div = 2;
                tickMinutes = 30;
                break;
            case 2://15分钟
                div = 4;
                tickMinutes = 15;
                break;
            case 3://10分钟
                div = 8;
                tickMinutes = 10;
                break;
            case 4://4分钟
                div = 16;
                tickMinutes = 4;
                break;
        }
        basePixelsPerHour = 250 * div;
        pixelsPerSecond = basePixelsPerHour / 3600f;
        invalidate();
    }

    /**
     * Turns a pinch into single zoom-level steps measured from a baseline factor.
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // The factor must rise 0.3 above the baseline to zoom in, or fall 0.15 below it to
            // zoom out. The baseline moves only when a step is taken, and levels stay within 0 to
            // 4.
            if (scaleFactor > 1) {
                if (scaleFactor - lastScaleFactor > 0.3) {
                    if (zoomLevel < 4) {
                        zoomLevel++;
                        setMultipleValue(zoomLevel);
                        lastScaleFactor = scaleFactor;
                    }
                }
            } else {
                if (lastScaleFactor - scaleFactor > 0.15) {
                    if (zoomLevel > 0) {
                        zoomLevel--;
                        setMultipleValue(zoomLevel);
                        lastScaleFactor = scaleFactor;
                    }
                }
            }
            // Returning false tells ScaleGestureDetector the event was not handled, so its factor
            // keeps accumulating instead of restarting from each event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastScaleFactor = detector.getScaleFactor();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The final level is posted once per pinch, after any steps taken.
            EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SET_MULTIPLE_VALUE, zoomLevel));
        }
    }

}
