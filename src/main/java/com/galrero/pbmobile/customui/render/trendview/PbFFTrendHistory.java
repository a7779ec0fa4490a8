/*
 * A panel that pages a history trend chart through a list of trading days supplied by setDays.
 * showWindow inflates the views once and must run before any request, because the date label is
 * created there. The day buttons call requestHistoryTrends, which asks HistoryRequest for that
 * date, updates the label and reports the index to the follower. The caller is expected to pair
 * startLoading with updateHistoryView or updateEmptyHistoryView. A 1 s delayed hint and a 10 s
 * timeout, shared through the handler, cover slow or missing replies. The nested frame draws one
 * day's price axis against a per-index base and splits the time axis into sessions wherever record
 * times jump.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.IPTrendHistoryEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFTrendHistory extends LinearLayout {

    /**
     * Receives the date to fetch on each day change; if it is null, only the label and follower
     * are updated.
     */
    HistoryRequest historyRequest;

    IPTrendHistoryEvent follower;

    /**
     * Dates paired with currentIndex; the index stays within 0..size-1 because out-of-range
     * requests are ignored.
     */
    ArrayList<Integer> days;

    int currentIndex;

    PbFFTrendFrameForHistory historyFrame;

    TextView dateView;
    TextView loadingView;
    TextView preDayView;
    TextView nextDayView;

    Handler handler;

    /**
     * True between startLoading and either update call; the delayed hint and the timeout both
     * check it before acting.
     */
    boolean loading;

    /**
     * Timeout for the most recent startLoading, tagged with the index it was created for.
     */
    DelayRunnable delayRunnable;

    private boolean inflated;

    public PbFFTrendHistory(Context context) {
        super(context);
    }

    public PbFFTrendHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews(final Context mContext){
        // showWindow calls this on every show, so the flag keeps the layout from being inflated
        // and added twice.
        if (inflated){
            return;
        }

        inflate(mContext, R.layout.pb_qh_detail_trend_history,this);
        inflated=true;
        FrameLayout frameLayout=(FrameLayout) this.findViewById(R.id.trend_history_frame);
        // Starts without data; setTrendData supplies it later.
        historyFrame=new PbFFTrendFrameForHistory(mContext,null);
        historyFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(historyFrame);

        dateView = (TextView) this.findViewById(R.id.pb_trend_history_date_tv);
        loadingView=(TextView) this.findViewById(R.id.trend_history_loading);

        View preView=this.findViewById(R.id.trend_history_preday);
        preView.setOnClickListener((View view)->{
            onPreDayClick(view);
        });
        this.preDayView=(TextView)preView;
        View nextView=this.findViewById(R.id.trend_history_nextday);
        nextView.setOnClickListener((View view)->{
            onNextDayClick(view);
        });
        this.nextDayView=(TextView)nextView;
        View closeView=this.findViewById(R.id.trend_history_close);
        closeView.setOnClickListener((View v)->{
            onCloseClick(v);
        });

    }

    private void onPreDayClick(View v){
        requestPreDay();
    }

    private void onNextDayClick(View v){
        requestNextDay();
    }

    private void onCloseClick(View v){
        closeWindow();
    }

    public void setDays(ArrayList<Integer> dayList, int _currentIndex){
        this.days=dayList;
        this.currentIndex=_currentIndex;
    }

    public void requestHistoryTrends(int index){
        // An empty or missing day list shows a placeholder date and sends no request.
        if (days==null||days.size()==0){
            dateView.setText("----");
            return;
        }
        // Out-of-range indexes return without changing currentIndex, so the day buttons can test
        // currentIndex afterwards to detect the ends of the list.
        if (index<0||index>=days.size()){
            return;
        }
        currentIndex=index;
        if (historyRequest!=null){
            historyRequest.requestTrendOfSomeday(days.get(currentIndex));
        }
        dateView.setText(PbViewTools.getDayTime(days.get(currentIndex)));
        if (follower!=null){
            follower.moveToIndex(currentIndex);
        }
    }

    public int requestPreDay(){
        // At index 0 the request for -1 is ignored, the index stays 0, and the toast fires and the
        // button greys out; from index 3 it moves to 2 and stays enabled. Next is always
        // re-enabled.
        requestHistoryTrends(currentIndex-1);
        if (currentIndex==0){
            Toast.makeText(getContext(), " 当前日期是最前一天", Toast.LENGTH_SHORT).show();
            setDayButtonEnabled(preDayView,false);
        }else {
            setDayButtonEnabled(preDayView,true);
        }
        setDayButtonEnabled(nextDayView,true);
        return currentIndex;
    }

    public int requestNextDay(){
        // Mirror of requestPreDay: at the last index the request is ignored and the next button is
        // disabled.
        requestHistoryTrends(currentIndex+1);
        if (currentIndex==days.size()-1){
            Toast.makeText(getContext(), " 当前日期是最后一天", Toast.LENGTH_SHORT).show();
            setDayButtonEnabled(nextDayView,false);
        }else {
            setDayButtonEnabled(nextDayView,true);
        }
        setDayButtonEnabled(preDayView,true);
        return currentIndex;
    }

    private void setDayButtonEnabled(TextView textView, boolean enabled){
        if (textView==null){
            return;
        }
        // Only clickability and theme colour are toggled; the view's enabled flag is left
        // untouched.
        textView.setClickable(enabled);
        String textColorId=enabled?"c_21_1":"c_21_2";
        PbThemeManager.getInstance().setTextColor(textView,textColorId);
    }

    public void showWindow(){
        initViews(getContext());
        setDayButtonEnabled(nextDayView,true);
        setDayButtonEnabled(preDayView,true);
        this.setVisibility(VISIBLE);
    }

    public void closeWindow(){
        // Resets both buttons so the next show starts with both active, then cancels every pending
        // hint and timeout.
        setDayButtonEnabled(nextDayView,true);
        setDayButtonEnabled(preDayView,true);
        this.setVisibility(GONE);
        if (follower!=null){
            follower.quitHistoryMode();
        }
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void startLoading(){
        loading=true;
        // The no-argument Handler binds to the calling thread's Looper, so startLoading must be
        // called on a thread with a Looper.
        if (handler==null){
            handler=new Handler();
        }
        // This hint is not cancelled by later calls; showLoadingState checks the loading flag
        // instead, so it only appears if data is still pending after 1 s.
        handler.postDelayed(()->showLoadingState(),1000);
        // Removes the previous timeout so only one is pending, tagged with the index being loaded
        // now.
        if (delayRunnable!=null) {
            handler.removeCallbacks( delayRunnable);
        }
        delayRunnable=new DelayRunnable( currentIndex);
        PbLog.d("HISTORY_DELAY"," create runnable:  index:"+ currentIndex);
        handler.postDelayed(delayRunnable,10000);
    }

    private void showLoadingState(){
        if (!loading){
            return;
        }
        loadingView.setVisibility(VISIBLE);
        loadingView.setText("正在加载...");
        historyFrame.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    public void updateHistoryView(){
        loading=false;
        loadingView.setVisibility(INVISIBLE);
        historyFrame.setVisibility(VISIBLE);
        historyFrame.updateAllView();
        dateView.setText(getTradeDate());
        // Cancels the timeout only when it belongs to the day now shown; a timeout for another day
        // is left to skip itself in run.
        if (delayRunnable!=null&&handler!=null&&delayRunnable.index==currentIndex){
            PbLog.d("HISTORY_DELAY"," remove runnable:  index:"+ currentIndex);
            handler.removeCallbacks(delayRunnable);
        }
    }

    public void updateEmptyHistoryView(){
        // Also the timeout's result: shows a no-data message in place of the chart.
        loading=false;
        loadingView.setVisibility(VISIBLE);
        loadingView.setText("请求不到数据");
        historyFrame.setVisibility(GONE);
    }

    public void setTrendData(IPTrendData ipTrendData){
        historyFrame.setIpTrendData(ipTrendData);
    }

    public void setHistoryRequestImpl(HistoryRequest request){
        this.historyRequest=request;
    }

    public void setFollower(IPTrendHistoryEvent follower) {
        this.follower = follower;
    }

    public interface HistoryRequest{
        public void requestTrendOfSomeday(int date);
    }

    class DelayRunnable implements Runnable{
        int index;
        public DelayRunnable(int index){
            this.index=index;
        }
        @Override
        public void run() {
            PbLog.d("HISTORY_DELAY"," requestindex:"+index+"  currentIndex:"+ currentIndex);
            // Does nothing if loading already finished or the user has moved to another day since
            // the timeout was scheduled.
            if (!loading||index!=currentIndex) {
                return;
            }
            updateEmptyHistoryView();
        }
    }

    String getTradeDate(){
        return historyFrame.getTradeDay();
    }

    /**
     * Chart used inside the panel: its trend view has no extra overlay, uses a history-specific
     * price base and time axis, and ignores double taps.
     */
    class PbFFTrendFrameForHistory extends PbFFTrendFrame{

        PbFFTrendFrameForHistory(Context context, IPTrendData trendData) {
            super(context, trendData);
        }

        @Override
        protected void initView(Context mContext) {
            // Creates the trend view, attaches the frame's event listener and lays it out through
            // addViewToFrame.
            mTrendView = createTrendView(mContext);
            mTrendView.setIPEvent(mTrendEvent);
            addViewToFrame();
        }

        @Override
        protected PbFFTrendView createTrendView(Context context) {

            return new PbFFTrendView(context,mTrendData) {
                @Override
                protected void drawSomethingElse(Canvas c) {

                }

                @Override
                protected int getLastBase() {
                    // Uses the compare price of the trend record at the outer day index when one
                    // exists (for example, index 2 with 240 records uses record 2); otherwise it
                    // asks the follower for that index's base.
                    PbStockRecord stockRecord = ipData.getStockRecord();
                    ArrayList<PbTrendRecord> trendRecords = ipData.getTrendData();
                    if(trendRecords!=null&&currentIndex<trendRecords.size()){
                        return PbViewTools.getCustomZDComparePriceForTrend(stockRecord,trendRecords.get(currentIndex));
                    }else {
                        return follower.getTrendLastBase(currentIndex);
                    }
                }

                @Override
                protected void drawYPriceZDF(Canvas c) {
                    PbStockRecord stockRecord=ipData.getStockRecord();
                    if(stockRecord==null){
                        return;
                    }
                    int lastBase=getLastBase();
                    this.mPaint.setTextSize(this.mFontSize);
                    mPaint.setAntiAlias(true);
                    this.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    this.mPaint.setPathEffect(null);
                    this.mPaint.setShader(null);
                    this.mPaint.setTextAlign(Paint.Align.LEFT);
                    this.mPaint.setStrokeWidth(this.strokeWidthText);
                    int _altitude_fix=1;

                    //画中间值 比如昨天的收盘价
                    int _midlle_line=this.mLineMidY;
                    this.mPaint.setColor(PbFFConstants.getZDCenterTextColor());
                    PbViewTools.DrawPrice_ZQ(c, this.mLineLeft+2, _midlle_line, lastBase, _altitude_fix, lastBase, stockRecord.PriceDecimal, stockRecord.PriceRate , this.mPaint,false);


                    //画上面值 比如高价格
                    int _top_line= (int) (this.mLineMidY-mLineSpace*2);
                    this.mPaint.setColor(PbThemeManager.getInstance().getUpColor());
                    PbViewTools.DrawPrice_ZQ(c, this.mLineLeft+2, _top_line, lastBase+ this.mPriceOffset*2, _altitude_fix, lastBase, stockRecord.PriceDecimal, stockRecord.PriceRate , this.mPaint,false);

                    //画下面值 比如低价格
                    int _bottom_line= (int) (this.mLineMidY+mLineSpace*2-this.mFontH);
                    this.mPaint.setColor(PbThemeManager.getInstance().getDownColor());
                    PbViewTools.DrawPrice_ZQ(c, this.mLineLeft+2, _bottom_line, lastBase- this.mPriceOffset*2, _altitude_fix, lastBase, stockRecord.PriceDecimal, stockRecord.PriceRate , this.mPaint,false);

                    //右侧涨跌幅
                    this.mPaint.setTextSize(this.mFontSize);
                    _midlle_line=this.mLineMidY;
                    this.mPaint.setColor(PbFFConstants.getZDCenterTextColor());
                    PbViewTools.DrawZDF_ZQ(c, this.mLineRight-2, _midlle_line, 0, _altitude_fix, lastBase,true,true, this.mPaint,false);

                    //上面涨跌幅
                    _top_line= (int) (this.mLineMidY-mLineSpace*2);
                    this.mPaint.setColor(PbThemeManager.getInstance().getUpColor());
                    PbViewTools.DrawZDF_ZQ(c, this.mLineRight-2, _top_line, this.mPriceOffset*2, _altitude_fix, lastBase,true,true,this.mPaint ,false);

                    //下面涨跌幅
                    _bottom_line= (int) (this.mLineMidY-this.mFontH+mLineSpace*2);
                    this.mPaint.setColor(PbThemeManager.getInstance().getDownColor());
                    PbViewTools.DrawZDF_ZQ(c, this.mLineRight-2, _bottom_line, -this.mPriceOffset*2, _altitude_fix, lastBase,true,true,this.mPaint ,false);
                }

                @Override
                protected void drawVertialTimeLine(Canvas c) {
                    drawVertialTimeLine(c,false);
                }

                @Override
                protected  Pair<Integer, Integer> getInitialCeil(PbStockRecord stockData) {
                    return null;
                }

                @Override
                protected void drawDayTime(Canvas c,int TickMax) {

                    ArrayList<PbTrendRecord> trendRecords=ipData.getTrendData();
                    if(trendRecords==null||trendRecords.size()==0){
                        return;
                    }
                    // Days that are not history days keep the base time axis.
                    if (!isHistroyDay()){
                        super.drawDayTime(c,TickMax);
                        return;
                    }

                    //处理 节点数据
                    ArrayList<Integer> nodes=new ArrayList<Integer>();
                    ArrayList<Integer> nodes_x=new ArrayList<Integer>();
                    ArrayList<Integer> nodes_y=new ArrayList<Integer>();

                    nodes.add(trendRecords.get(0).time);
                    for (int i = 1; i < trendRecords.size(); i++) {
                        PbTrendRecord mRecord = trendRecords.get(i-1);
                        PbTrendRecord nextRecord = trendRecords.get(i);
                        int dtime =  PbSTD.getMinutes(mRecord.time, nextRecord.time);
                        // A minute gap other than ±1 (adjacent), ±1439 (wrap past midnight) or 0
                        // (repeated time) starts a new segment and closes the previous one at
                        // record i-1.
                        if((Math.abs(dtime)!=1)&&(Math.abs(dtime)!=1439)&&(dtime!=0)){//时间不连续，开始新的时段
                            // A start time ending in digit 1 is lowered by one, for example 1301
                            // becomes 1300.
                            if (nextRecord.time % 10 ==1){
                                nodes.add(nextRecord.time-1);
                            }else {
                                nodes.add(nextRecord.time);
                            }
                            nodes_x.add(mRecord.time);
                            nodes_y.add(i - 1);
                        }
                        // The last record always closes the final segment, so the start and end
                        // lists have equal length.
                        if(i==(trendRecords.size()-1)){
                            nodes_x.add(nextRecord.time);
                            nodes_y.add(i);
                        }
                    }

                    short[] startTimes = new short[nodes.size()];
                    short[] endTimes = new short[nodes_x.size()];
                    int[] interval_1 = new int[nodes_y.size()];
                    for(int i = 0; i < nodes.size(); i++){
                        startTimes[i] = (short)nodes.get(i).intValue();
                    }
                    for(int i = 0; i < nodes_x.size(); i++){
                        endTimes[i] = (short)nodes_x.get(i).intValue();
                    }
                    // Converts end indexes into per-segment record counts, for example nodes_y
                    // [119, 239] becomes [119, 120].
                    for(int i = 0; i < nodes_y.size(); i++){
                        if(i==0){
                            interval_1[i] = nodes_y.get(i).intValue();
                        }else{
                            interval_1[i] = nodes_y.get(i).intValue()-nodes_y.get(i-1).intValue();

                        }
                    }

                    drawDayTime(c, TickMax, startTimes.length, startTimes, endTimes, interval_1);
                }

            };
        }
        @Override
        protected void addViewToFrame() {
            // Places the trend view alone in a vertical layout that fills the frame.
            verticalLayout=new LinearLayout(this.getContext());
            verticalLayout.setOrientation(LinearLayout.VERTICAL);
            this.verticalLayout.addView(mTrendView);
            this.addView(verticalLayout);
        }


        @Override
        protected void doubleTap() {

        }

        @Override
        protected boolean isBlockPop() {
            return false;
        }
    }

}
