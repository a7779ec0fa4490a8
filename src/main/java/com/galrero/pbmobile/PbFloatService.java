/*
 * Shows a draggable overlay window with memory text that refreshes every two seconds. ShowFloat
 * starts the service only when no instance exists. onCreate then adds the overlay, shows the first
 * reading and starts a worker thread that posts each new string to mHandler, which updates the
 * TextView. Dragging the text moves the window, and two taps within 500 ms call Hide. Hide and
 * HideFloat clear the static instance, stop the loop, remove the view and stop the service.
 */
package com.galrero.pbmobile;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PbFloatService extends Service
{
    private static final int MSG_UPDATE_MEM = 10000;
    private static PbFloatService instance;

    LinearLayout floatView;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    TextView memInfoView;

    private boolean running = false;//线程标识
    private Thread monitorThread = null;
    private String memInfo = "";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static void ShowFloat(Context context)
    {
        // instance is set only in onCreate, so a second call made before onCreate runs can reach
        // startService again.
        if(instance == null)
            context.startService(new Intent(context, PbFloatService.class));
    }

    public static void HideFloat()
    {
        if(instance != null)
            instance.Hide();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before createView so that a failure, which ends in Hide, still clears it.
        instance = this;
        try
        {
            createView();

            if(!running)
            {
                startMonitor();
            }
        }
        catch(Exception e)
        {
            Hide();
        }
    }

    private void startMonitor()
    {
        if(monitorThread == null)
        {
            running = true;
            monitorThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while(running)
                    {
                        // The value is handed to the handler through msg.obj, so the main thread
                        // never reads this field while the worker writes it.
                        memInfo = PbCrashHandler.getInstance().collectMemInfo();

                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPDATE_MEM;
                        msg.obj = memInfo;
                        mHandler.sendMessage(msg);

                        try
                        {
                            // An interrupt only logs, and the loop carries on while running stays
                            // true.
                            Thread.sleep(2000);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
            monitorThread.start();

        }
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which for a service
     * is its main thread, so handleMessage may touch views.
     */
    public Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {

                case MSG_UPDATE_MEM:
                {
                    String text = (String) msg.obj;
                    showMemInfo(text);
                }
                break;

                default:
                    break;

            }
        }
    };

    public void Hide()
    {
        instance = null;
        // The worker sees this only after its current sleep, so it can post one more update up to
        // two seconds later.
        running = false;

        if(windowManager != null)
        {
            // The parent check skips removal when addView never succeeded, as on the failure path
            // from onCreate.
            if(floatView != null && floatView.getParent() != null)
            {
                windowManager.removeView(floatView);
            }
        }

        stopSelf();
        onDestroy();
    }

    private void createView() {
        floatView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.pbfloat_view, null);
        layoutParams = createLayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        windowManager.addView(floatView, layoutParams);

        memInfoView = (TextView) floatView.findViewById(R.id.meminfo);

        showMemInfo(PbCrashHandler.getInstance().collectMemInfo());

        // Measuring with UNSPECIFIED fills the measured sizes of memInfoView that the touch
        // listener uses to centre the window on the finger.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        memInfoView.setOnTouchListener(touchListener);
        memInfoView.setOnClickListener(clickListener);
    }

    private void showMemInfo(String memInfo)
    {
        if(memInfoView != null && !TextUtils.isEmpty(memInfo))
        {
            memInfoView.setText(memInfo);
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Adding this window type without overlay permission throws, and onCreate's catch then
        // hides the service.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = 1;
        // Not focusable, so key input keeps going to the windows underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 30;
        params.y = 100;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // For example, a touch at raw (500, 800) on a 200 by 60 view puts the window at (400,
            // 770). Returning false still lets the click listener receive the tap.
            layoutParams.x = (int) event.getRawX() - (memInfoView.getMeasuredWidth() / 2);
            layoutParams.y = (int) event.getRawY() - (memInfoView.getMeasuredHeight() / 2);
            windowManager.updateViewLayout(floatView, layoutParams);
            return false;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        // Holds the uptimes of the previous and the latest click.
        long[] clickTimes = new long[2];
        @Override
        public void onClick(View v)
        {
            if(v == memInfoView)
            {
                // Shift the older click out, then record now. Clicks at 10000 and 10300 give 300 <
                // 500, so the window hides. On the first click, slot 0 is still 0, so a toast
                // appears instead.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimes[0] < 500)//两次点击间隔小于500毫秒
                {
                    Hide();
                } else
                    {
                        Toast.makeText(PbFloatService.this, "连续点击两次可以退出", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
