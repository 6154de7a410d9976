/*
 * An edit text that shows a fixed-length numeric code as four drawn boxes instead of text.
 * onMeasure passes the spec sizes to computeBoxSize, which sets the box size, spacing and side
 * margin. onDraw then uses layoutBoxes to place the rectangles, drawing filled boxes at full size
 * and the rest inset, and puts a dot in each filled box. A text watcher records the length, hands
 * the whole code to the listener once four characters are typed, clears the text and requests a
 * new layout. Selection, long press and the selection menu are all turned off.
 */
package com.dalverix.mvms.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalverix.mvms.util.DensityUtil;

public class PwdEditLayout extends AppCompatEditText {
    /**
     * Must stay equal to the four rectangles that initBoxes creates and layoutBoxes places,
     * because drawBoxes indexes boxRects up to this value.
     */
    private static int maxLength = 4;// 只能输入 的长度
    /**
     * Updated only by the text watcher and read by onDraw to decide how many boxes are full and
     * how many dots are drawn.
     */
    private int textLength = 0;
    private Paint boxPaint;//绘制圆角框的画笔
    private RectF[] boxRects;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float boxSize = 0;
    private float sideMargin = 0;
    private float boxSpacing = 0;
    /**
     * Pixel values: unfilled boxes shrink by boxInset on every side, and all boxes use
     * boxCornerRadius for their corners.
     */
    private float boxInset = 5;
    private float boxCornerRadius = 12;

    private PwdInputListener pwdListener;


    private Context context;
    /**
     * Used as both the horizontal and the vertical offset of the box row.
     */
    private int topPadding = 0;

    public PwdEditLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PwdEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PwdEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public interface PwdInputListener {

        void onInputComplete(String pwd);
    }

    public void setPwdListener(PwdInputListener pwdListener) {
        this.pwdListener = pwdListener;
    }

    private void addTextWatcher() {
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the length reaches maxLength the listener receives the full code.
                textLength = s.length();
                if (textLength == maxLength) {
                    if (pwdListener != null) {
                        pwdListener.onInputComplete(String.valueOf(s));
                    }
                    // Clearing the text triggers this watcher again with an empty text, so
                    // textLength drops back to 0.
                    setText("");
                }
                // Asks for a new layout pass, which measures again and redraws the boxes for the
                // new length.
                requestLayout();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Outlines are drawn with a 2px stroke first, then dots of radius 10 are filled for the first
     * length boxes.
     */
    private void drawBoxes(Canvas canvas, int length) {
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2);

        layoutBoxes(length);
        for (int i = 0; i < maxLength; i++) {
            canvas.drawRoundRect(boxRects[i], boxCornerRadius, boxCornerRadius, boxPaint);
        }

        boxPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < length; i++) {
            // Dot i sits at the centre of box i; with no padding, a margin of 45 and boxSize 120,
            // dot 1 is at x=45+1*(120+10)+60=235.
            float cx = topPadding + sideMargin + i * (boxSize + boxSpacing) + boxSize / 2,
                    cy = topPadding + boxSize / 2;
            canvas.drawCircle(cx, cy, 10, boxPaint);
        }
    }

    private void initBoxes() {
        boxPaint = new Paint();
        boxRects = new RectF[4];
        for (int i = 0; i < boxRects.length; i++) {
            boxRects[i] = new RectF();
        }
    }

    /**
     * Example with 60dp=120px and 5dp=10px and no padding: 600x150 fits full boxes with margin
     * (600-480-30)/2=45; 400x80 gives boxSize 80 and margin 25; 300x100 gives (300-30)/4=67.5 with
     * no margin.
     */
    private void computeBoxSize(int width, int height) {
        topPadding = getPaddingTop();
        float boxWidth = DensityUtil.dpToPx(context, 60);
        boxSpacing = DensityUtil.dpToPx(context, 5);

        if (height > boxWidth + topPadding * 2 &&
                width > boxWidth * 4 + boxSpacing * 3 + topPadding * 2) {
            boxSize = boxWidth;
            sideMargin = (width - boxWidth * 4 - topPadding * 2 - boxSpacing * 3) / 2;
        } else {
            // A wide field takes its box size from the height and centres the row; otherwise the
            // width is split evenly.
            if (width > height * 4) {
                boxSize = height - topPadding * 2;
                sideMargin = (width - boxSize * 4 - topPadding * 2 - boxSpacing * 3) / 2;
            } else {
                //横向直接平分，去掉间隙
                boxSize = (width - boxSpacing * 3 - topPadding * 2) / 4;
                sideMargin = 0;
            }
        }


    }

    /**
     * Places all four boxes shrunk by boxInset, then the switch resets the boxes that already have
     * a character to full size.
     */
    private void layoutBoxes(int length) {
        float xOrg = topPadding + sideMargin, yOrg = topPadding;
        boxRects[0].set(boxInset + xOrg, yOrg + boxInset, boxSize - boxInset + xOrg, yOrg + boxSize - boxInset);
        boxRects[1].set(boxInset + boxSize + boxSpacing + xOrg, yOrg + boxInset, boxSize * 2 + boxSpacing - boxInset + xOrg, yOrg + boxSize - boxInset);
        boxRects[2].set(boxInset + boxSize * 2 + boxSpacing * 2 + xOrg, yOrg + boxInset, boxSize * 3 + boxSpacing * 2 - boxInset + xOrg, yOrg + boxSize - boxInset);
        boxRects[3].set(boxInset + boxSize * 3 + boxSpacing * 3 + xOrg, yOrg + boxInset, boxSize * 4 + boxSpacing * 3 - boxInset + xOrg, yOrg + boxSize - boxInset);

        //已输入的框放大到完整尺寸
        switch (length) {
            // Cases fall through on purpose, so a length of n enlarges boxes n-1 down to 0; a
            // length of 0 or above 4 leaves all boxes inset.
            case 4:
                boxRects[3].set(boxSize * 3 + boxSpacing * 3 + xOrg, yOrg, boxSize * 4 + boxSpacing * 3 + xOrg, yOrg + boxSize);
            case 3:
                boxRects[2].set(boxSize * 2 + boxSpacing * 2 + xOrg, yOrg, boxSize * 3 + boxSpacing * 2 + xOrg, yOrg + boxSize);
            case 2:
                boxRects[1].set(boxSize + boxSpacing + xOrg, yOrg, boxSize * 2 + boxSpacing + xOrg, yOrg + boxSize);
            case 1:
                boxRects[0].set(xOrg, yOrg, boxSize + xOrg, yOrg + boxSize);
            case 0:
            default:
        }
    }

    /**
     * 初始化界面和属性
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        initBoxes();
        addTextWatcher();
        //Android 4.1及以上背景透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundColor(Color.WHITE);
        }
        // For these language codes the input type stays at its default; every other language gets
        // a number keypad.
        String lang = getResources().getConfiguration().locale.getLanguage();
        if ("he_IL".equals(lang) || "iw".equals(lang)) {
        } else {
            //设置输入类型为数字输入
            setInputType(InputType.TYPE_CLASS_NUMBER);// 数字键盘
        }
        // These calls, with the callback that refuses to create an action mode, stop text from
        // being selected or copied.
        setLongClickable(false);
        setSelectAllOnFocus(false);
        setTextIsSelectable(false);

        //禁止弹出文本选择菜单
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        //横屏时不使用全屏输入界面
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    }

    @Override
    protected void onDraw(Canvas canvas) {//绘制选中框
        // super.onDraw is not called, so the typed characters and cursor are never painted; only
        // boxes and dots appear.
        drawBoxes(canvas, textLength);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Box layout uses the spec sizes, not the measured size, so it follows the size the parent
        // offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        computeBoxSize(measuredWidth, measuredHeight);
    }

}
