/*
 * Shows a date-range query screen whose results fill a list. initView inflates the layout, sets
 * its ids, binds the views, defaults the range to the week ending today and applies theme colours.
 * Tapping either date field opens a DatePickerDialog that writes back into the matching start or
 * end fields. The query button checks the range before queryXGED sends it with function number
 * 9115. Replies reach messageHandler, which closes the loading dialog and then fills dataArray and
 * shows the list, shows the empty layout, or shows an error alert.
 */
package com.galrero.pbmobile.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbXgsgZqListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Calendar;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgZqFragment extends PbBaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private Button queryButton;
    public Dialog mProgress;
    /**
     * Tells the shared dateSetListener which set of date fields to update; onClick sets it before
     * a picker opens.
     */
    private boolean isStartPicker = true;
    /**
     * Dates as yyyyMMdd text, which is what the query sends; for example month 3 and day 5 become
     * "0305" after the year.
     */
    private String startDate, endDate;
    public DatePickerDialog mDatePickerDialog;
    /**
     * Month fields are 1-based here, unlike DatePicker and Calendar; initDefaultDates overwrites
     * these starting values during initView.
     */
    private int startYear = 2015, startMonth = 1, startDay = 1;
    private int endYear = 2015, endMonth = 1, endDay = 1;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private PbXgsgZqListViewAdapter listAdapter;
    /**
     * Holds the rows shown by listAdapter; 9115 replies clear and refill it in place rather than
     * replacing the object.
     */
    private JSONArray dataArray;
    private int mOwner, mReceiver;
    /**
     * Request ids returned by Request_ListQuery; each query stores its id in slot 0.
     */
    private int[] mRequestID;
    /**
     * 初始化页面布局
     */
    @Override
    public View initView() {
        // setupViews must run before initDefaultDates, which writes into the two date
        // fields it looks up. The theme colours need rootView inflated first.
        rootView = View.inflate(mActivity, R.layout.pb_gg_xgsg_zq_date, null);
        initParams();
        setupViews();
        initDefaultDates();
        applyThemeColors();
        // mBaseHandler is set to this fragment's messageHandler, which handles the query replies
        // below.
        mBaseHandler = messageHandler;
        return rootView;
    }

    private void applyThemeColors(){
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_xgsq_zq, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_start_date, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.xgsg_startdate, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_end_date, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.xgsg_enddate, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.xgsg_startdate, "c_4_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.xgsg_enddate, "c_4_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lLayout_order_list_header, "c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_stock, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_num, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_price, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_money, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.xgxg_wu, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_empty, "c_1_7");
    }

    private void setupViews() {
        startDateEdit = (EditText) rootView.findViewById(R.id.xgsg_startdate);
        endDateEdit = (EditText) rootView.findViewById(R.id.xgsg_enddate);
        startDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        queryButton = (Button) rootView.findViewById(R.id.xgsg_zq_cx);
        queryButton.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
        dataArray = new JSONArray();
        listAdapter = new PbXgsgZqListViewAdapter(getActivity(), dataArray, messageHandler);
        listView.setAdapter(listAdapter);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.xgxg_wu);
        // The empty layout shows until a query returns rows.
        updateListVisibility(2);
    }

    private void initParams() {
        // One value serves as owner, receiver and page id; owner and receiver go with every
        // Request_ListQuery call.
        mOwner = 802150;
        mReceiver = 802150;
        mPagerId = 802150;
        mRequestID = new int[5];
    }
    /**
     * 关闭等待框
     */
    protected void closeProgress()
    {
        // Only a dialog that is showing is cancelled and released; a created but hidden one stays
        // in mProgress and showProgress reuses it.
        if (mProgress != null)
        {
            if (mProgress.isShowing())
            {
                mProgress.cancel();
                mProgress.dismiss();
                mProgress = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing here keeps the non-cancelable loading dialog from staying up after the fragment
        // stops.
        closeProgress();
    }

    protected void showProgress(){
        // The dialog is built once and then reused; because of setCancelable(false), only
        // closeProgress closes it.
        if (mProgress == null)
        {
            mProgress = new Dialog(mActivity, R.style.AlertDialogStyle);
            mProgress.setContentView(R.layout.pb_list_loading);
            TextView loadingText = (TextView) mProgress.findViewById(R.id.loading_text);
            loadingText.setText("查询中，请稍候......");
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }

    @Override
    public void onClick(View v) {
        // Any click first drops a leftover loading dialog.
        closeProgress();
        int id = v.getId();
        if (id == R.id.xgsg_zq_cx) {
            responseQueryBtn();
        } else if (id == R.id.xgsg_startdate) {
            isStartPicker = true;
            showDatePicker(isStartPicker, startYear, startMonth, startDay);
        } else if (id == R.id.xgsg_enddate) {
            isStartPicker = false;
            showDatePicker(isStartPicker, endYear, endMonth, endDay);
        }
    }

    private void responseQueryBtn() {
        // Both the list and the empty view stay hidden while the loading dialog shows; an invalid
        // range restores the empty view below.
        updateListVisibility(3);
        //显示进度条
        showProgress();
        boolean bValid = true;

        // Compares year, then month, then day, and equal dates pass; for example start month 2 day
        // 28 against end month 2 day 3 of the same year fails on the day test.
        if (startYear > endYear) {
            bValid = false;
        } else if (startYear == endYear) {
            if (startMonth > endMonth) {
                bValid = false;
            } else if (startMonth == endMonth) {
                if (startDay > endDay) {
                    bValid = false;
                }
            }
        }

        if (!bValid) {
            Toast.makeText(getActivity(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
            closeProgress();
            updateListVisibility(2);
        } else {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            queryXGED();
        }
    }

    private void showDatePicker(boolean isStartDatePick, int Year, int Month, int Day) {
        isStartPicker = isStartDatePick;
        // DatePickerDialog takes a 0-based month, so the stored 1-based month is reduced by one;
        // onDateSet adds it back.
        mDatePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                Year, Month - 1, Day);
        mDatePickerDialog.show();
    }

    /**
     *  月份初始化显示
     */
    private void initDefaultDates(){
        // 获取当前日期
        Calendar ca = Calendar.getInstance();
        endYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added to match the stored 1-based months.
        endMonth = ca.get(Calendar.MONTH) + 1;
        endDay = ca.get(Calendar.DAY_OF_MONTH);

        // Month and day are zero-padded to two digits so endDate is yyyyMMdd.
        String monthString = "";
        if (endMonth < 10)
            monthString = "0";
        monthString = monthString + endMonth;
        String dayString = "";
        if (endDay < 10)
            dayString = "0";
        dayString = dayString + endDay;
        endDate = String.format("%d%s%s", endYear, monthString, dayString);

        // 获取前一周的日期
        ca.add(Calendar.WEEK_OF_YEAR, -1);
        // Calendar.add above took away seven days, rolling month and year back as needed, so the
        // start is one week before today.
        startYear = ca.get(Calendar.YEAR);
        startMonth = ca.get(Calendar.MONTH) + 1;
        startDay = ca.get(Calendar.DAY_OF_MONTH);

        String strEndData;
        String endMonthString = "";
        if (startMonth < 10)
            endMonthString = "0";
        endMonthString = endMonthString + startMonth;
        String endDayString = "";
        if (startDay < 10)
            endDayString = "0";
        endDayString = endDayString + startDay;
        strEndData = String.format("%d%s%s", startYear, endMonthString, endDayString);
        startDate = strEndData;

        // Needs startDateEdit and endDateEdit already bound by setupViews; the fields show the
        // yyyyMMdd strings after PbViewTools.formatDate.
        startDateEdit.setText(PbViewTools.formatDate(startDate));
        endDateEdit.setText(PbViewTools.formatDate(endDate));
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Picker months are 0-based; the chosen date is stored 1-based and re-formatted as
            // yyyyMMdd for the side chosen by isStartPicker.
            if (isStartPicker) {
                startYear = year;
                startMonth = monthOfYear + 1;
                startDay = dayOfMonth;
                String monthString = startMonth < 10 ? ("0" + startMonth) : ("" + startMonth);
                String dayString = startDay < 10 ? ("0" + startDay) : ("" + startDay);
                startDate = String.format("%d%s%s", startYear, monthString, dayString);
                startDateEdit.setText(PbViewTools.formatDate(startDate));
            } else {
                endYear = year;
                endMonth = monthOfYear + 1;
                endDay = dayOfMonth;
                String monthString = endMonth < 10 ? ("0" + endMonth) : ("" + endMonth);
                String dayString = endDay < 10 ? ("0" + endDay) : ("" + endDay);
                endDate = String.format("%d%s%s", endYear, monthString, dayString);
                endDateEdit.setText(PbViewTools.formatDate(endDate));
            }

        }
    };



    PbHandler messageHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that preHandleMessage rejects are dropped before any reply is read.
            if(!preHandleMessage(msg)){
                return;
            }

            Bundle bundle = msg.getData();
            if (bundle == null)return;

            int iFunctionNo = bundle.getInt("functionNO");
            // what 1000 carries a reply object under "jData"; 1003 and 1004 only close the loading
            // dialog and show the empty view.
            switch (msg.what) {
                case 1000:
                    JSONObject jData = (JSONObject)bundle.getSerializable("jData");
                    if(jData == null){
                        return;
                    }

                    //返回错误
                    int errorCode = PbSTD.StringToInt(jData.getAsString("1"));
                    // Key "1" holds the reply's code as text; a negative code shows the text under
                    // key "2" in an alert whose confirm button shows the empty view.
                    if (errorCode < 0)
                    {
                        String errorMsg;
                        closeProgress();
                        errorMsg = jData.getAsString("2");

                        PbAlertDialog alert = new PbAlertDialog(PbXgsgZqFragment.this.mActivity);
                        alert.builder()
                                .setTitle("委托")
                                .setMsg(errorMsg)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateListVisibility(2);
                                    }
                                })
                                .show();
                        return;
                    }

                    switch (iFunctionNo) {
                        // 9114 replies are accepted but change nothing on screen.
                        case 9114:

                            break;
                        case 9115:
                            JSONArray data = (JSONArray) jData.get("data");
                            closeProgress();
                            // Rows replace dataArray's contents before the adapter is notified; an
                            // empty result shows the empty layout and leaves dataArray as it was.
                            if (data.size() > 0) {
                                dataArray.clear();
                                dataArray.addAll(data);
                                updateListVisibility(1);
                                listAdapter.notifyDataSetChanged();
                            } else {
                                updateListVisibility(2);
                            }

                            break;
                        default:
                            break;
                    }
                    break;
                case 1003:
                    closeProgress();
                    updateListVisibility(2);
                    break;
                case 1004:
                    closeProgress();
                    updateListVisibility(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the same start and end body as queryXGED but sends function number 9114.
     */
    public void queryXG(){
        JSONObject jsonObject = new JSONObject();

        // Keys "171" and "172" carry the start and end dates as yyyyMMdd text.
        jsonObject.put("171", startDate);
        jsonObject.put("172", endDate);

        String sJsonPush = jsonObject.toJSONString();

        mRequestID[0] = PbJYDataManager.getInstance().Request_ListQuery(9114, mOwner, mReceiver, -1, sJsonPush);
    }

    public void queryXGED(){
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("171", startDate);
        jsonObject.put("172", endDate);

        String sJsonPush = jsonObject.toJSONString();

        // Function number 9115 is the one whose replies fill the list in messageHandler.
        mRequestID[0] = PbJYDataManager.getInstance().Request_ListQuery(9115, mOwner, mReceiver, -1, sJsonPush);
    }

    @Override
    public void onDestroyView() {
        // Detaches rootView from its parent before the base class tears down the view.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        super.onDestroyView();
    }

    // 1: list shown, 2: empty view shown, 3: both hidden while querying
    private void updateListVisibility(int tradeStatus) {
        // Any other value leaves both views as they are.
        switch (tradeStatus) {
            case 2:
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                break;
            case 3:
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                break;
        }
    }
}
