/*
 * Draws a static, very wide multi-lead ECG strip: a millimetre grid sized from the display's
 * physical dpi, a calibration pulse and label for each lead, and one polyline per lead. notifyData
 * converts each sample to a y pixel on its lead's baseline, appends it to maps under the lead
 * type, then requests a redraw. drawCanvas paints the grid through drawBack, then joins
 * consecutive points spaced xaxis pixels apart. initView must run first: it casts the Context to
 * Activity to read real display metrics and derives every scale factor the other methods use.
 */
package com.norvorix.ecg.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.norvorix.ecg.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ECGStaticView extends View {
    private Context context;
    ArrayList<Integer> data = new ArrayList<>();
    /**
     * Maps lead type to y pixel positions in arrival order. Being a LinkedHashMap, it keeps leads
     * in the order their first sample arrived, which is the order findLocation reports.
     */
    Map<Integer,ArrayList<Float>> maps = new LinkedHashMap<>();

    protected float scale;
    protected int mWidth;
    protected int mHeight;


    protected float mXGridWidth;
    protected float mYGridWidth;

    float x = 2;
    float y = 1;
    /**
     * Number of stacked lead bands; onMeasure reserves this many bands of waveHeight, separated by
     * waveMargin.
     */
    int waveSize = 8;
    int waveHeight;
    int waveMargin;
    int maxLines;

    /**
     * Horizontal pixels advanced per sample, set in initView.
     */
    float xaxis;
    private float range;
    private int transparentPoints;

    // 背景网格颜色
    protected int mGridColor = Color.parseColor("#D8E5F2");
    // 背景网格颜色
    protected int mSGridColor = Color.parseColor("#092100");
    // 背景颜色
    protected int mBackgroundColor = Color.WHITE;
    // 边框宽度
    protected int mSGridWidth = 10;
    // 画网格的画笔
    protected Paint mPaint;
    protected Paint mWavePaint;

    protected Paint mTagPaint;

    protected Paint mTextPaint;



    private float xdpi;
    private float ydpi;

    /**
     * Physical pixels per millimetre, computed as dpi divided by 25.4 mm per inch.
     */
    private float xPixelPerMm;
    private float yPixelPerMm;

    private float xSpeed = 25;//mm/s
    private float sampleRate = 250;

    private float enhance = 10;//增强 1mv=10mm
    private float zoom = 0.0049f;//软件缩放倍数

    private float mv;
    float yaxis;
    public ECGStaticView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ECGStaticView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }



    public ECGStaticView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ECGStaticView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView(){


         // This cast means the view works only when created with an Activity context.
         // getRealMetrics reports the full display, including system decorations.
         DisplayMetrics metric=new DisplayMetrics();
         ((Activity)context).getWindowManager().getDefaultDisplay().getRealMetrics(metric);
         scale =metric.density;
         xdpi = metric.xdpi;
         ydpi = metric.ydpi;

        xPixelPerMm = xdpi/25.4f;
        yPixelPerMm = ydpi/25.4f;

        // A major grid square is 5 mm; drawBack divides each one into five 1 mm cells.
        mXGridWidth = xPixelPerMm*5;
        mYGridWidth = yPixelPerMm*5;

        mWavePaint = new Paint();
        mWavePaint.setColor(Color.parseColor("#519FFF"));
        mWavePaint.setStrokeWidth(2);

        waveHeight = context.getResources().getDimensionPixelSize(R.dimen.wave_height1);
        waveMargin = context.getResources().getDimensionPixelSize(R.dimen.wave_margin1);

        // Example: at 400 xdpi, xPixelPerMm is about 15.75, so xaxis = 25 / 250 × 15.75 ≈ 1.575
        // pixels per sample, which is 0.1 mm.
        xaxis =  xSpeed/sampleRate * xPixelPerMm ;
        // Pixels per raw sample unit: 10 mm per mV scaled by zoom. At 400 ydpi this is 15.75 × 10
        // × 0.0049 ≈ 0.77 px.
        range = yPixelPerMm * enhance * zoom ;
        // The number of samples that span 2 mm, rounded to the nearest whole number; with the
        // example above this gives 20.
        transparentPoints = (int)(2 * xPixelPerMm / xaxis + 0.5f);
        mPaint = new Paint();
        mPaint.setColor(mGridColor);
        mPaint.setStrokeWidth(2);
        mTagPaint = new Paint();
        mTagPaint.setColor(Color.parseColor("#0B78E3"));
        mTagPaint.setStrokeWidth(2);
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#565756"));
        mTextPaint.setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCanvas(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        Log.d("debug",waveSize * waveHeight + "onMeasure: " + ((waveSize - 1) * waveMargin));
        // The height holds one band per lead; with waveSize 8 that is 8 waveHeight plus 7 margins.
        // The width ignores the parent's spec and always spans 7499 sample steps, about 11810 px
        // at an xaxis of 1.575.
        int height = waveSize * waveHeight + (waveSize - 1) * waveMargin ;
        setMeasuredDimension((int)(7499 * xaxis), height);

    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        // The number of whole sample steps that fit across the measured width.
        maxLines = (int) (mWidth / xaxis);
        super.onSizeChanged(w, h, oldw, oldh);
    }



    private void drawBack(Canvas canvas) {
        // 填充背景颜色
        canvas.drawColor(mBackgroundColor);

        // Adding 0.5 rounds to the nearest count, so a partial last square still gets its lines.
        int vNum = (int) (((float) mWidth / mXGridWidth) + 0.5f);// 竖线条数
        int hNum = (int) (((float) mHeight / mYGridWidth) + 0.5f);// 横线条数
        // 画细网格线
        for (int i = 0; i < (vNum + 1); i++) {
            // 跳过第一条线
            if (i != 0) {
                mPaint.setColor(Color.parseColor("#F7F7F7"));
                // For each major column i, this draws the four 1 mm lines at 1/5 to 4/5 of a
                // square to its left. Skipping i = 0 keeps these lines from landing at negative x.
                for (int mm = 1; mm <= 4;mm++){
                    canvas.drawLine(i * mXGridWidth - (float)mm/5 * mXGridWidth, 0, i * mXGridWidth - (float)mm/5 *mXGridWidth,mHeight, mPaint);
                }
            }

        }
        // 画横线
        for (int j = 0; j < (hNum + 1); j++) {
            if (j != 0) {
                mPaint.setColor(Color.parseColor("#F7F7F7"));
                for (int mm = 1; mm <= 4;mm++){
                canvas.drawLine(0, j * mYGridWidth - (float)mm/5 * mYGridWidth, mWidth, j * mYGridWidth - (float)mm/5 * mYGridWidth, mPaint);
                }
            }
            // Drawn after the fine lines in the same pass, so the major line paints over them.
            mPaint.setColor(mGridColor);
            canvas.drawLine(0, j * mYGridWidth, mWidth, j * mYGridWidth, mPaint);
        }

        // 画粗网格线

        mPaint.setColor(mGridColor);

        // Major vertical lines are drawn last so that they sit on top of the fine lines.
        for (int i = 0; i < (vNum + 1); i++) {
                canvas.drawLine(i * mXGridWidth, 0, i * mXGridWidth,mHeight, mPaint);
        }

        // Only leads that have received data get a calibration tag, placed at that lead's
        // baseline.
        ArrayList<Integer> key = new ArrayList<>();
        key.addAll(maps.keySet());
        for(int i = 0; i < key.size(); i++){
            drawTag(canvas,getBaseLineHeight(key.get(i)), key.get(i));
        }




    }

    private void drawTag(Canvas canvas, float y, int pos){

        findLocation(pos);
        float x = 0;
        if(enhance == 2.5f){
            x = 1;
        }else if(enhance == 5){
            x = 1;
        }else if(enhance == 10){
            x = 1;
        }else if(enhance == 20){
            x = 2;
        }else if(enhance == 40){
            x = 3.2f;
        }

        float height = 50 * x;
        float start = 20;
        String text = "";
        // pos is the lead type key. Types 0 to 7 have labels, and any other type draws an empty
        // string.
        switch (pos){
            case 0:
                text = "I";
                break;
            case 1:
                text = "II";

                break;
            case 2:
                text = "III";

                break;
            case 3:
                text = "Avr";

                break;
            case 4:
                text = "Avl";

                break;
            case 5:
                text = "Avf";

                break;

            case 6:
                text = "V2";

                break;

            case 7:
                text = "V5";
                break;

        }
        // The pulse rises from the band's top + 45 px to its top + 5 px (band top is y −
        // waveHeight/2). It has 5 px flats on each side and a 10 px plateau, and the label is
        // drawn on the base line to its right.
        int tagHeight = 40;
        // 绘制方波
        canvas.drawLine(start , tagHeight + y - waveHeight/2 + 5, 5 + start, tagHeight + y - waveHeight/2  + 5, mTagPaint);
        canvas.drawLine(5 + start , tagHeight + y - waveHeight/2 + 5, 5 + start, y - waveHeight/2  + 5, mTagPaint);
        canvas.drawLine(5 + start , y - waveHeight/2 + 5, 15 + start, y - waveHeight/2  + 5, mTagPaint);
        canvas.drawLine(15 + start , y - waveHeight/2  + 5, 15 + start, tagHeight + y - waveHeight/2  + 5, mTagPaint);
        canvas.drawLine(15 + start , tagHeight + y - waveHeight/2  + 5, 20 + start, tagHeight + y - waveHeight/2  + 5, mTagPaint);
        canvas.drawText(text, 20 + start , tagHeight + y - waveHeight/2  + 5, mTextPaint);

    }
    /* 绘图函数，在onDraw中被调用 */
    private void drawCanvas(Canvas canvas)
    {
        // Clears to transparent first; drawBack then repaints the whole surface with the
        // background colour.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawBack(canvas);
        if(maps.size() > 0){

            Collection<ArrayList<Float>> rows = maps.values();

            for(ArrayList<Float> list : rows){
                if(list.size() > 0) {
                    // The loop starts at 1 so each segment joins sample j−1 to j, and a lead with
                    // one sample draws nothing. x restarts at 0 for every lead, so the leads line
                    // up by sample index.
                    for (int j = 1; j < list.size(); j++) {

                        canvas.drawLine(xaxis * (j - 1), list.get((j - 1)), xaxis * j, list.get((j)), mWavePaint);
                    }
                }
            }

        }

    }

    public void notifyData(ArrayList<EcgWaveData> data) {

        // Samples are stored already converted to pixels, so points that are already stored keep
        // their positions.
        for (EcgWaveData d : data) {
            int index = d.type;
            // Negated because screen y grows downward, so positive values plot above the baseline.
            float dHeight = -d.value * range;
            ArrayList<Float> list;
            // The first sample of a lead creates its list, which also fixes that lead's place in
            // the map's key order.
            if (maps.get(index) == null) {
                list = new ArrayList<>();
                list.add(getBaseLineHeight(index) + dHeight);
                maps.put(index, list);
            } else {
                list = maps.get(index);
                list.add(getBaseLineHeight(index) + dHeight);
            }
        }

        // postInvalidate lets this method be called from a thread other than the UI thread.
        postInvalidate();
    }


    /**
     * Returns the index of pos in the map's key order, or the number of keys if pos is absent.
     */
    private int findLocation(int pos){
        int position = 0;
        Collection<Integer> key = maps.keySet();
        for (int current : key) {

            if(current == pos){
                break;
            }
            position ++;
        }
        return position;
    }


    /**
     * The baseline is the middle of band pos, which starts at pos × (waveHeight + waveMargin). The
     * explicit branches equal the general formula; for example, pos 2 gives 2.5 waveHeight + 2
     * waveMargin. The returned value depends only on pos.
     */
    public float getBaseLineHeight(int pos) {
        int order = findLocation(pos);
        if(enhance == 2.5f){

        }else if(enhance == 5){

        }else if(enhance == 10){

        }else if(enhance == 20){

        }else if(enhance == 40){

        }
        if(pos == 0){
            return waveHeight * 0.5f;
        }else if(pos == 1){
            return waveHeight * 1.5f + waveMargin;
        }else if(pos == 2){
            return waveHeight * 2.5f + waveMargin * 2;
        }
        return waveHeight * (pos + 0.5f) + waveMargin * (pos);
    }

}
