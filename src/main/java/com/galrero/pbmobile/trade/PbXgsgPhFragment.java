/*
 * Lets the user pick a start and end date, sends a list query for that range, and shows the
 * returned rows in a list or an empty-state view. initView builds the views, fills in a one-week
 * default range ending today, applies theme colours and registers messageHandler as the base
 * handler. Clicking a date field opens a picker whose shared listener writes the chosen date back
 * into the start or end fields. The query button checks the range order, shows a progress dialog
 * and calls queryXG. Replies reach messageHandler, which closes the dialog and either refills
 * dataList, which the adapter shares, or shows the empty view.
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
import com.galrero.pbmobile.trade.adapter.PbXgsgPhListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Calendar;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgPhFragment extends PbBaseFragment implements View.OnClickListener {

    private View rootView;

    /**
     * yyyyMMdd strings sent as the query range; kept in step with the matching year, month and day
     * fields and the text in the two edit boxes.
     */
    private String startDateStr;
    private String endDateStr;

    private EditText startDateEdit;
    private EditText endDateEdit;

    /**
     * Recreated on each date-field click, so it always opens on the current start or end value.
     */
    public DatePickerDialog mDatePickerDialog;

    public Dialog mProgress;

    private Button queryButton;

    private PbXgsgPhListViewAdapter listAdapter;
    private RelativeLayout emptyView;
    private ListView listView;

    /**
     * The same instance is handed to the list adapter, so replies must fill it in place rather
     * than replace it.
     */
    private JSONArray dataList;

    private int baseFunctionId;
    private int listFunctionId;

    private int[] requestResults;
    /**
     * Set before a picker opens and read by dateSetListener to decide which end of the range the
     * picked date updates.
     */
    private boolean isStartDatePicking = true;

    /**
     * Months are held 1-based, unlike Calendar and DatePicker, which count from 0;
     * initDefaultDates overwrites these starting values.
     */
    private int startYear = 2015;
    private int startMonth = 1;
    private int startDay = 1;

    private int endYear = 2015;
    private int endMonth = 1;
    private int endDay = 1;

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // The base fragment's preHandleMessage decides first; when it returns false the
            // message is dropped.
            if (!preHandleMessage(msg)) {
                return;
            }

            Bundle b = msg.getData();

            if (b == null) {
                return;
            }

            int functionNo = b.getInt("functionNO");
            switch (msg.what) {
                // A data reply: its result code is in key "1" and its message text in key "2".
                case 1000:
                    JSONObject jData = (JSONObject) b
                            .getSerializable("jData");
                    if (jData == null) {
                        return;
                    }

                    int State = PbSTD.StringToInt(jData
                            .getAsString("1"));

                    // A negative code ends the query. The progress dialog closes, and an alert
                    // that cannot be cancelled shows the server text; the empty view appears only
                    // once the user confirms.
                    if (State < 0) {
                        closeProgress();
                        String info = jData.getAsString("2");
                        PbAlertDialog alertDialog = new PbAlertDialog(
                                mActivity).builder().setTitle("委托").setMsg(info)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false);
                        alertDialog.setPositiveButton("确认",
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        updateListVisibility(2);
                                    }
                                }).show();
                        return;
                    }

                    switch (functionNo) {
                        case 9113:
                            // The reply is deep-copied before its "data" array is taken, so
                            // dataList keeps no reference into jData.
                            JSONArray listArray = (JSONArray) PbTradeData.deepCopy(jData).get("data");

                            closeProgress();
                            if (listArray.size() > 0) {
                                updateListVisibility(1);
                                // Clear and refill rather than reassign, because the adapter holds
                                // this same array.
                                dataList.clear();
                                dataList.addAll(listArray);
                                listAdapter.notifyDataSetChanged();
                            } else {
                                updateListVisibility(2);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                // Codes 1003 and 1004 get the same handling: the dialog closes and the empty view
                // is shown.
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
     * Builds the dialog only when none exists; closeProgress sets the field to null, so each query
     * after a close gets a new one.
     */
    protected void showProgress() {
        if (mProgress == null) {
            mProgress = new Dialog(mActivity, R.style.AlertDialogStyle);
            mProgress.setContentView(R.layout.pb_list_loading);

            TextView txt = (TextView) mProgress.findViewById(R.id.loading_text);
            txt.setText("查询中，请稍候......");

            // The user cannot dismiss the dialog; it closes only through closeProgress.
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }

    /**
     * Does nothing when no dialog is showing, so the handler and onStop can both call it at any
     * time.
     */
    protected void closeProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    public View initView() {
        rootView = View.inflate(mActivity, R.layout.pb_gg_xgsg_ph, null);

        // Order matters here: setupViews looks up the date fields that
        // initDefaultDates writes into, so it must run first.
        initConstants();

        // setupViews also creates dataList and the adapter and starts with the empty view shown.
        setupViews();

        // Fills both date fields, so it has to run after setupViews has looked them up.
        initDefaultDates();
        applyThemeColors();

        // Makes the base fragment pass incoming messages to messageHandler.
        mBaseHandler = messageHandler;
        return rootView;
    }

    /**
     * 根据换肤需要的颜色ID 重新设置颜色
     */
    private void applyThemeColors() {
        // Each call looks up a view by resource id under rootView and applies the colour named by
        // its theme colour key.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                rootView, R.id.ll_xgsq_ph, "c_4_1");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.tv_start_date, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.xgsg_startdate, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.tv_end_date, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.xgsg_enddate, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                rootView, R.id.xgsg_startdate, "c_4_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                rootView, R.id.xgsg_enddate, "c_4_4");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                rootView, R.id.line_head_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                rootView, R.id.line_head_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                rootView, R.id.lLayout_order_list_header, "c_4_4");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.tv_stock, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.tv_num, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.tv_price, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.tv_money, "c_1_7");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                rootView, R.id.xgxg_wu, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(
                rootView, R.id.tv_empty, "c_1_7");
    }

    private void setupViews() {
        startDateEdit = (EditText) rootView.findViewById(R.id.xgsg_startdate);
        endDateEdit = (EditText) rootView.findViewById(R.id.xgsg_enddate);
        startDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);

        queryButton = (Button) rootView.findViewById(R.id.xgsg_zq_cx);
        queryButton.setOnClickListener(this);

        listView = (ListView) rootView
                .findViewById(R.id.pb_qh_trade_cj_listview);

        // Created once here; the adapter also gets messageHandler, so messages sent from rows go
        // through the same handler.
        dataList = new JSONArray();
        listAdapter = new PbXgsgPhListViewAdapter(this.getActivity(), dataList, messageHandler);
        listView.setAdapter(listAdapter);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.xgxg_wu);
        updateListVisibility(2);
    }

    private void initConstants() {
        // Both function ids and mPagerId get the same value; queryXG passes the two ids to the
        // list query.
        baseFunctionId = 802150;
        listFunctionId = 802150;
        mPagerId = 802150;
        requestResults = new int[5];
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xgsg_zq_cx) {// 查询
            onQueryRequested();
        } else if (id == R.id.xgsg_startdate) {
            showDatePicker(true, startYear, startMonth, startDay);
        } else if (id == R.id.xgsg_enddate) {
            showDatePicker(false, endYear, endMonth, endDay);
        }
    }

    private void showDatePicker(boolean isStart, int year, int month, int day) {

        isStartDatePicking = isStart;
        // DatePickerDialog counts months from 0, so the stored 1-based month is reduced by one;
        // onDateSet adds it back.
        mDatePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                year, month - 1, day);
        mDatePickerDialog.show();
    }

    private void initDefaultDates() {
        Calendar myCalendar = Calendar.getInstance();
        // The end date defaults to today, with MONTH raised to 1-based; month 3 and day 9 become
        // "03" and "09", giving yyyy0309.
        endYear = myCalendar.get(Calendar.YEAR);
        endMonth = myCalendar.get(Calendar.MONTH) + 1;
        endDay = myCalendar.get(Calendar.DATE);
        String month = endMonth < 10 ? "0" + endMonth : "" + endMonth;
        String day = endDay < 10 ? "0" + endDay : "" + endDay;
        endDateStr = String.format("%d%s%s", endYear, month, day);

        // Calendar moves back one week and handles month and year wrap, so today's 3rd becomes the
        // 24th to 27th of the previous month.
        myCalendar.add(Calendar.WEEK_OF_YEAR, -1);
        startYear = myCalendar.get(Calendar.YEAR);
        startMonth = myCalendar.get(Calendar.MONTH) + 1;
        startDay = myCalendar.get(Calendar.DATE);

        month = startMonth < 10 ? "0" + startMonth : "" + startMonth;
        day = startDay < 10 ? "0" + startDay : "" + startDay;
        startDateStr = String.format("%d%s%s", startYear, month, day);

        // The edit boxes show the dates in display form made by PbViewTools.formatDate; the raw
        // yyyyMMdd strings stay in the fields for the request.
        startDateEdit.setText(PbViewTools.formatDate(startDateStr));
        endDateEdit.setText(PbViewTools.formatDate(endDateStr));
    }

    public void queryXG() {
        JSONObject jsonObject = new JSONObject();
        // The range goes out under keys "171" and "172" as yyyyMMdd strings.
        jsonObject.put("171", startDateStr);
        jsonObject.put("172", endDateStr);
        String JsonParam = jsonObject.toJSONString();
        // The request uses function number 9113, the same number the handler checks before filling
        // the list; the call's return value is kept in requestResults[0].
        requestResults[0] = PbJYDataManager.getInstance().Request_ListQuery(
                9113, baseFunctionId,
                listFunctionId, -1, JsonParam);
    }

    /**
     * 1 shows the list, 2 shows the empty view, 3 hides both while a query runs; any other value
     * leaves both as they are.
     */
    private void updateListVisibility(int showType) {
        switch (showType) {
            case 1:
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 2:
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
            case 3:
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void onQueryRequested() {
        // Both views hide while the query runs, and the handler later picks the list or the empty
        // view.
        updateListVisibility(3);

        showProgress();

        // Compares year, then month, then day, and ends true when start is on or before end. Equal
        // dates pass. A start in month 5 and an end in month 4 of the same year fails at the month
        // step.
        boolean isDateChanged = true;
        if (startYear <= endYear) {
            if (startYear < endYear) {
                isDateChanged = true;
            } else {
                if (startMonth > endMonth) {
                    isDateChanged = false;
                } else if (startMonth < endMonth) {
                    isDateChanged = true;
                } else {
                    if (startDay > endDay) {
                        isDateChanged = false;
                    } else {
                        isDateChanged = true;
                    }
                }
            }
        } else {
            isDateChanged = false;
        }

        // A reversed range sends no request; the toast appears and the dialog that was just shown
        // is closed again.
        if (!isDateChanged) {
            Toast.makeText(getActivity(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT)
                    .show();
            closeProgress();
            updateListVisibility(2);
            return;
        }

        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
        }
        queryXG();
    }

    /**
     * One listener serves both pickers; isStartDatePicking, set in showDatePicker, chooses which
     * fields it writes.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (isStartDatePicking) {
                startYear = year;
                // The picker gives a 0-based month, so one is added before the value is
                // zero-padded into the yyyyMMdd string.
                startMonth = monthOfYear + 1;
                startDay = dayOfMonth;

                String month = startMonth < 10 ? "0" + startMonth : ""
                        + startMonth;
                String day = startDay < 10 ? "0" + startDay : "" + startDay;
                startDateStr = String.format("%d%s%s", startYear, month, day);
                startDateEdit.setText(PbViewTools.formatDate(startDateStr));
            } else {
                endYear = year;
                endMonth = monthOfYear + 1;
                endDay = dayOfMonth;

                String month = endMonth < 10 ? "0" + endMonth : "" + endMonth;
                String day = endDay < 10 ? "0" + endDay : "" + endDay;
                endDateStr = String.format("%d%s%s", endYear, month, day);
                endDateEdit.setText(PbViewTools.formatDate(endDateStr));
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        // Closes any dialog still waiting on a reply once the fragment stops.
        closeProgress();
    }

    @Override
    public void onDestroyView() {
        // Detaches rootView from the parent that holds it before the base class tears down the
        // view.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        super.onDestroyView();
    }
}
