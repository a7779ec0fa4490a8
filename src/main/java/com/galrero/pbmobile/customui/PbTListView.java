/*
 * Pulls a refresh header down from the top of the list and mirrors touches into other lists. The
 * header is inflated, measured and hidden above the first row by a negative top padding. While the
 * first row is visible, onTouchEvent runs a small state machine that turns finger travel into
 * header padding and header text. On release it either hides the header or enters the refreshing
 * state and calls the OnRefreshListener, and the caller must end that state with
 * onRefreshComplete. Each touch that reaches dispatchTouchEvent is also replayed into every list
 * added with addRelatedListView, and scrollVertical moves another list through a reflected scroll
 * call.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PbTListView extends ListView implements AbsListView.OnScrollListener
{
    /**
     * Header row inflated in initView; its top padding is what shows or hides it, so changing the
     * padding is the way to move it.
     */
    private LinearLayout headView;
    private TextView tipsView;
    private TextView lastUpdatedView;
    private ProgressBar progressBar;

    private OnRefreshListener refreshListener;
    public LinearLayout mListHead;
    Handler handler;
    View.OnTouchListener touchListener;
    
    private static final int STATE_RELEASE_TO_REFRESH=0;
    private static final int STATE_PULL_TO_REFRESH=1;
    private static final int STATE_REFRESHING=2;
    private static final int STATE_DONE=3;
    private static final int STATE_LOCKED=4;
    /**
     * Shares the value 3 with STATE_DONE, so the idle state set in initView is the same as done to
     * every check in onTouchEvent and updateHeaderState.
     */
    private static final int STATE_IDLE=3;//闲置状态下的状态值
    private int state;
    /**
     * Measured header height in pixels; a top padding of -headerHeight hides the header fully and
     * 0 shows it fully.
     */
    private int headerHeight;
    private int headerOffset;
    /**
     * True from the first down or move seen at the top until up or cancel; startY is only taken
     * when this turns from false to true.
     */
    private boolean pulling;
    private boolean flipped;
    private boolean scrollDirectionLocked = false;
    private RotateAnimation reverseAnimation;
    private RotateAnimation flipAnimation;
    /**
     * Y of the touch where the current pull began, in view pixels; every pull distance is measured
     * from it.
     */
    private int startY;
    private DateFormat dateFormat=DateFormat.getTimeInstance();
    private LayoutInflater layoutInflater;
    private int width;  //项目模块宽
    boolean leftToRight = true;
    private int screenItemNum = 2;
    public boolean sleftouched = false;  //左边目标区域是否触摸
    /**
     * Set true on each related view before it receives a forwarded event, and false on the view
     * that got the touch itself.
     */
    public boolean mbNegation = false;  //是否是相反事件
    private GestureDetector gestureDetector;
    /**
     * Unlike the attribute constructor, this one leaves over-scroll, the scroll bar and
     * gestureDetector at their defaults.
     */
    public PbTListView(Context context) 
    {
        super(context);
        initView(context);
        // Must exist before any touch arrives, since dispatchTouchEvent and onTouchEvent iterate
        // it without a null check.
        relatedListViews =new ArrayList<PbTListView>();
    }

    public PbTListView(Context context,AttributeSet attrs)
    {
        super(context, attrs);
        // Build.VERSION.SDK is the API level as a string; over-scroll modes exist from level 9 on.
        if (Integer.parseInt(Build.VERSION.SDK) >= 9)
        {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setVerticalScrollBarEnabled(false); //隐藏垂直滚动条。
        initView(context);
        relatedListViews =new ArrayList<PbTListView>();
        gestureDetector = new GestureDetector(context,new YScrollDetector());
    }
    /**
     * Reports a scroll as handled when vertical travel is at least horizontal travel: dx 10, dy 10
     * gives true, dx 12, dy 5 gives false.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1,MotionEvent e2 , float distanceX , float distanceY){
            return !(Math.abs(distanceY) < Math.abs(distanceX));
        }
    }
    /**
     * The header is position 0, so this is true as soon as any part of the header row is on
     * screen.
     */
    private boolean isAtTop(){
        return getFirstVisiblePosition()==0;
    }
    /**
     * Removes the header from the list, so the padding changes made in onTouchEvent no longer
     * show; the state machine itself keeps running.
     */
    public void disablePullRefresh()
    {
        removeHeaderView(headView);
    }

    private void initView(Context context)
    {
        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        layoutInflater=LayoutInflater.from(context);
        headView = (LinearLayout) layoutInflater.inflate(R.layout.pb_hq_listview_head, null);
        tipsView = (TextView)headView.findViewById(R.id.lvHeaderTipsTv);
        lastUpdatedView = (TextView)headView.findViewById(R.id.lvHeaderLastUpdatedTv);

        progressBar = (ProgressBar)headView.findViewById(R.id.lvHeaderProgressBar);
        // The header has to be measured here, before it is attached, so getMeasuredHeight below
        // returns a real height for hiding it.
        measureHeader(headView);
        WindowManager wm=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        headerOffset=wm.getDefaultDisplay().getHeight()*0;
        headerHeight = headView.getMeasuredHeight();
        // A top padding equal to minus the height pushes all header content above the first row,
        // e.g. a 60 px header gets padding -60.
        headView.setPadding(0, -1*headerHeight, 0, 0);
        headView.invalidate();
        // Added as not selectable, so taps on the header do not count as item clicks.
        addHeaderView(headView,null,false);
        setOnScrollListener(this);
        // Flip turns a view 180 degrees about its centre in 250 ms and reverse turns it back in
        // 200 ms; setFillAfter keeps the end angle after each run.
        flipAnimation=new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
                                          0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseAnimation=new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                                             0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        state=STATE_IDLE;
        // 初始化背景色跟文字颜色
        initPullViewColors();
    }

    public void initPullViewColors(){
        headView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        tipsView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        lastUpdatedView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
    }
    /**
     * Measures a detached view without a parent size: a positive fixed layout height is used
     * exactly, while wrap or match heights are measured unbounded so the view reports its natural
     * height.
     */
    private void measureHeader(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                                                           0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }


    /**
     * Calls ListView's own dispatch and skips this class's override, so a forwarded event is not
     * forwarded again and two lists related to each other don't bounce events back and forth.
     */
    public void onTouch(MotionEvent ev){
        super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every related list handles the same event, at the same coordinates, before this list
        // does.
        this.mbNegation = false;
        for(int i=0;i< relatedListViews.size();i++){
            relatedListViews.get(i).mbNegation = true;
            relatedListViews.get(i).onTouch(ev);
        }

        ev.getAction();
        ev.getAction();

        return super.dispatchTouchEvent(ev);
    }
    /**
     * Lists that mirror this one's touches; entries are not de-duplicated, so a list added twice
     * gets each event twice.
     */
    private ArrayList<PbTListView> relatedListViews;
    public void addRelatedListView(PbTListView tListView){
        if(relatedListViews ==null){
            this.relatedListViews =new ArrayList<PbTListView>();
        }
        this.relatedListViews.add(tListView);
    }

    private PbUIListener pbUIListener;

    public void setPbUIListener(PbUIListener galreroUIListener){
        pbUIListener = galreroUIListener;
    }

    public void removeAllRelatedListView(){
        if(relatedListViews !=null){
            relatedListViews.clear();
        }
    }

    public ArrayList<PbTListView> getRelatedView() {
        return this.relatedListViews;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setScreenItemNum(int screenItemNum) {
        this.screenItemNum = screenItemNum;
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

        return super.onInterceptTouchEvent(ev);
    }

    private boolean moveSelf = false;

    public boolean isMoveSelf() {return moveSelf;}
    /**
     * Scrolls the given list on the UI thread through ListView's non-public trackMotionScroll,
     * passing -scrollY as both arguments; a null list does nothing.
     */
    public void scrollVertical( final ListView listView, Activity aty, final int scrollY){
        if (listView == null){
            return;
        }
        aty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeMethod(listView,"trackMotionScroll",new Object[]{-scrollY,-scrollY},new Class[]{int.class,int.class});
            }
        });
    }

    /**
     * Looks up methodName with exactly these parameter types, starting at the runtime class and
     * walking up through its superclasses but stopping before Object, then calls it with access
     * checks turned off. Returns the method's result, or null when o is null, when no class
     * declares the method or when the call throws; a throwing call also prints its stack trace.
     */
    public Object invokeMethod(Object o, String methodName, Object[] params,Class[] parameterTypes) {
        if (o == null){
            return null;
        }
        Class cls = o.getClass();
        Method method = null;
        while (cls != Object.class) {
            try {
                method = cls.getDeclaredMethod(methodName, parameterTypes);
                break;
            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            } catch (SecurityException e) {
                cls = cls.getSuperclass();
            }
        }

        Object result = null;
        if (method != null) {
            method.setAccessible(true);
            try {
                result = method.invoke(o, params);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }
    
    private final int pullLimit=25;
    public void setonRefreshListener(OnRefreshListener refreshListener)
    {
        this.refreshListener=refreshListener;
    }
    /**
     * Ends a refresh by stamping the current time and hiding the header again. The caller must
     * call it after onRefresh, since touches at the top change nothing while the state is
     * refreshing.
     */
    public void onRefreshComplete()
    {
        state=STATE_DONE;
        lastUpdatedView.setText("最后更新:"+dateFormat.format(new Date()));
        updateHeaderState();
    }
    private void notifyRefresh()
    {
        if(this.refreshListener!=null)
        {
            refreshListener.onRefresh();
        }    
    }
    
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Stamps the label with the time the data was set, so the header shows a time before any
        // refresh has run.
        lastUpdatedView.setText("最后更新:"+dateFormat.format(new Date()));
        super.setAdapter(adapter);
    }
    /**
     * Refreshing shows the whole header with its progress bar, and done hides it again through
     * padding. The two pull states only change the text, because onTouchEvent sets their padding
     * itself. STATE_LOCKED has no case and leaves the header as it is.
     */
    private void updateHeaderState()
    {
        switch(state)
        {
        case STATE_RELEASE_TO_REFRESH:
               progressBar.setVisibility(View.GONE);
               tipsView.setVisibility(View.VISIBLE);
               lastUpdatedView.setVisibility(View.VISIBLE);
               tipsView.setText("释放刷新...");
               break;
        case STATE_PULL_TO_REFRESH:
               progressBar.setVisibility(View.GONE);
               tipsView.setVisibility(View.VISIBLE);
               lastUpdatedView.setVisibility(View.VISIBLE);
               if (flipped)
               {
                   flipped=false;
                   tipsView.setText("下拉刷新...");
               }
               else
               {
                   tipsView.setText("下拉刷新...");
               }
               break;
        case STATE_REFRESHING:
               headView.setPadding(0, 0, 0, 0);
               progressBar.setVisibility(View.VISIBLE);
               tipsView.setText("更新中...");
               lastUpdatedView.setVisibility(View.VISIBLE);
               break;
        case STATE_DONE:
               headView.setPadding(0, -1*headerHeight, 0, 0);
               progressBar.setVisibility(View.GONE);
               tipsView.setText("下拉刷新...");
               lastUpdatedView.setVisibility(View.VISIBLE);
               break;
        }       
    } 
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only gestures on a list scrolled to its first row drive the header; the release and
        // cancel cleanup below runs for every event.
        if(isAtTop()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveSelf = true;
                    // A second down during a pull keeps the original startY.
                    if (pulling == false) {
                        pulling = true;
                        startY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    moveSelf = false;
                    // On release, a short pull collapses the header and a pull past the threshold
                    // starts the refresh and calls the listener; the refreshing and locked states
                    // are left alone.
                    if (state != STATE_REFRESHING && state != STATE_LOCKED) {
                        if (state == STATE_PULL_TO_REFRESH) {
                            state = STATE_DONE;
                            updateHeaderState();
                        }
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            state = STATE_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    pulling = false;
                    flipped = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                        int currentY = (int) ev.getY();
                        // A move can start a pull without a down at the top, e.g. when the list
                        // reaches its first row in the middle of a gesture.
                        if (pulling == false) {
                            pulling = true;
                            startY = currentY;
                        }
                        if (state == STATE_REFRESHING) {

                        } else if (pulling == true && state != STATE_LOCKED) {
                            // From release, dropping back under the threshold returns to pull, and
                            // moving back to or above the start point hides the header.
                            if (state == STATE_RELEASE_TO_REFRESH) {
                                if (((currentY - startY) / 3 < headerHeight) && (currentY - startY) > 0) {
                                    state = STATE_PULL_TO_REFRESH;
                                    updateHeaderState();
                                }
                                else if (currentY - startY <= 0) {
                                    {
                                        state = STATE_DONE;
                                        updateHeaderState();
                                    }
                                }
                            }
                            if (state == STATE_PULL_TO_REFRESH) {
                                // Travel is divided by 3 in integer steps, so the header follows
                                // the finger at a third of its speed. With headerHeight 60, a
                                // travel of 179 gives 59 and stays in pull, while 180 gives 60 and
                                // switches to release.
                                if (((currentY - startY) / 3 >= headerHeight)) {
                                    state = STATE_RELEASE_TO_REFRESH;
                                    flipped = true;
                                    updateHeaderState();
                                } else if (currentY - startY <= 0) {
                                    {
                                        state = STATE_DONE;
                                        updateHeaderState();
                                    }
                                }
                            }
                            // Done is also the idle starting state, so any downward travel from it
                            // begins a new pull.
                            if (state == STATE_DONE)    //每次重新开始
                            {
                                if (currentY - startY > 0) {
                                    {
                                        state = STATE_PULL_TO_REFRESH;
                                        updateHeaderState();
                                    }
                                }
                            }
                            if (state == STATE_PULL_TO_REFRESH) {
                                // The padding grows from -headerHeight toward 0: with headerHeight
                                // 60 and a travel of 90 it is -60 + 30 = -30, so half the header
                                // shows.
                                headView.setPadding(0, -1 * headerHeight + (currentY - startY) / 3, 0, 0);
                            }

                            if (state == STATE_RELEASE_TO_REFRESH) {
                                // Past the threshold the padding turns positive, e.g. a travel of
                                // 240 gives 80 - 60 = 20 px of space above the header content.
                                headView.setPadding(0, (currentY - startY) / 3 - headerHeight, 0, 0);
                            }
                        }
                        break;
                    }
            }
        }
        // Catches a pull that the top branch did not finish, such as one cancelled or released
        // after the list left its first row, and collapses the header without refreshing.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
                state = STATE_DONE;
                updateHeaderState();
            }
            pulling = false;
            flipped = false;
        }
        // Runs after every event; moveSelf is set only by a down on this list at the top.
        for(int i=0;i< relatedListViews.size();i++){
            relatedListViews.get(i).moveSelf = false;
        }
        return super.onTouchEvent(ev);
    }


    /**
     * Called once each time a release past the threshold enters the refreshing state.
     */
    public interface OnRefreshListener
    {
        public void onRefresh();
    }
}
