/*
 * Wraps an Android Dialog that shows an optional title and subtitle, a list driven by a caller's
 * adapter, and a bottom button that dismisses by default. The constructor inflates the layout and
 * routes list item clicks to DialogCallback.dialogdo. It sets the window width to leave 28dp on
 * each side, sets the height from getTotalHeight capped by maxHeight, and registers for the local
 * theme-change broadcast. onThemeChanged refreshes the themed views and redraws the list. dismiss
 * unregisters that receiver before it closes the dialog. SheetDialogSelectAdapter is a string list
 * adapter that marks the row matching a selected text. The setters return the instance so calls
 * can be chained.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbActionSheetDialog implements PbOnThemeChangedListener {
    private Dialog dialog;
    private Context context;
    private PbLinearlayout rootLayout;
    private PbTextView titleView;
    private PbTextView subtitleView;
    private PbTextView confirmButton;
    private PbThemeView lineSep;
    private PbThemeView lineSepDown;
    private BaseAdapter adapter;
    private ListView listView;
    /**
     * Display height minus 100dp above and 100dp below.
     */
    private int maxHeight;
    /**
     * Dialog width as a fraction of the display width, passed to setupWindowSize.
     */
    private float widthRatio;
    private DialogCallback callback;
    /**
     * 屏幕的宽、高的像素
     */
    private final Display display;
    PbThemeChangeReceiver themeReceiver;

    public PbActionSheetDialog(Context context, String title,String subTitle,DialogCallback dialogCallback,BaseAdapter baseAdapter) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // E.g. a 1920px-high display at density 3: 100dp is 300px, so maxHeight = 1920 - 600 =
        // 1320.
        maxHeight = display.getHeight() - PbViewTools.dip2px(context, 100) * 2;

        int horizontalMargin = PbViewTools.dip2px(context, 28);
        // E.g. width 1080 at density 3: the margin is 84px, dialogWidth is 912, and widthRatio is
        // about 0.844.
        int dialogWidth = display.getWidth() - horizontalMargin * 2;
        widthRatio = 1.0f * dialogWidth / display.getWidth();

        this.context = context;
        this.callback = dialogCallback;
        adapter = baseAdapter;
        dialog = new Dialog(this.context,R.style.AlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // By default neither the back key nor an outside touch closes the dialog. The chained
        // setters can change this after construction.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        rootLayout = (PbLinearlayout) View.inflate(this.context, R.layout.pb_view_actionsheet, null);
        rootLayout.setBackground(PbThemeManager.getInstance().createBackgroundRoundRectShape(
                "c_22_4", "c_22_4"));

        titleView = (PbTextView) rootLayout.findViewById(R.id.txt_mydialog_title);
        // Title and subtitle are made visible only when non-empty. Otherwise they keep the
        // visibility the layout gives them.
        if(!TextUtils.isEmpty(title)){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        subtitleView = (PbTextView) rootLayout.findViewById(R.id.txt_mydialog_subtitle);
        if(!TextUtils.isEmpty(subTitle)){
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subTitle);
        }
        confirmButton = (PbTextView) rootLayout.findViewById(R.id.btn_confirm);
        // The default button action is dismiss, which also unregisters the theme receiver. A
        // listener set through setBtnOnClickListener replaces it, and then only its own call to
        // dismiss unregisters.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lineSep = (PbThemeView) rootLayout.findViewById(R.id.line_sep);
        lineSepDown = (PbThemeView) rootLayout.findViewById(R.id.line_sep_down);
        listView = (ListView)rootLayout.findViewById(R.id.device_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback is read at click time, so it must be non-null by then.
                // setDialogCallback can replace it.
                callback.dialogdo(position);
            }
        });
        dialog.setContentView(rootLayout);
        // The height is estimated before layout. Above maxHeight, or 0 when getTotalHeight has no
        // context, list or adapter, it falls back to maxHeight. E.g. with a title, 5 items and
        // density 3: 7 × 50dp = 1050px, under 1320, so heightRatio = 1050/1920 ≈ 0.547.
        float originHeight = getTotalHeight();
        if (originHeight > maxHeight || originHeight <= 0) {
            originHeight = maxHeight;
        }
        float heightRatio = 1.0f * originHeight / display.getHeight();
        PbActivityUtils.setupWindowSize(this.context, dialog.getWindow(), widthRatio, heightRatio);
        registerThemeReceiver();
    }
    /**
     * Adds 50dp for a visible title, 50dp for the button row, and 50dp for each adapter item. The
     * subtitle is not counted. The result is used only in the constructor, so later calls to
     * setContent or setTitle do not resize the window.
     */
    public int getTotalHeight() {
        if (context == null || listView == null || adapter == null) {
            return 0;
        }

        int totalHeight = 0;
        int w = context.getResources().getDisplayMetrics().widthPixels;

        if(titleView.getVisibility() == View.VISIBLE){
            totalHeight += PbViewTools.dip2px(context,50);
        }
        totalHeight += PbViewTools.dip2px(context,50);
        if(adapter!=null){
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                totalHeight += PbViewTools.dip2px(context,50);
            }
        }

        return totalHeight;
    }
    /**
     * Replaces the callback that item clicks read.
     */
    public PbActionSheetDialog setDialogCallback(DialogCallback cb) {
        callback = cb;
        return this;
    }
    public PbActionSheetDialog setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
        return this;
    }
    public PbActionSheetDialog setCanceledOnTouchOutside(boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }
    /**
     * Swaps the list's adapter. The window size is not recalculated, and onThemeChanged refreshes
     * this new adapter.
     */
    public PbActionSheetDialog setContent(BaseAdapter adapter){
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
        return this;
    }
    public PbActionSheetDialog setTitle(String title){
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }
    public PbActionSheetDialog setSubTitle(String subTitle){
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(subTitle);
        return this;
    }
    public PbActionSheetDialog setBtnText(String text){
        confirmButton.setText(text);
        return this;
    }
    public void show(){
        dialog.show();
    }
    /**
     * Unlike dismiss, this keeps the dialog and the theme receiver alive, so show can bring it
     * back.
     */
    public void hide(){
        dialog.hide();
    }
    /**
     * A null listener is ignored and the previous listener stays.
     */
    public PbActionSheetDialog setBtnOnClickListener(View.OnClickListener onCliKListener){
        if(onCliKListener!=null){
            confirmButton.setOnClickListener(onCliKListener);
        }
        return this;
    }
    /**
     * Unregisters first so the receiver cannot call back into views of a closed dialog. The field
     * is then cleared.
     */
    public void dismiss(){
        unregisterThemeReceiver();
        dialog.dismiss();
    }

    /**
     * notifyDataSetChanged makes the list call getView again, which rebuilds every row with the
     * current theme.
     */
    @Override
    public void onThemeChanged() {
        rootLayout.onThemeChanged();
        titleView.onThemeChanged();
        subtitleView.onThemeChanged();
        confirmButton.onThemeChanged();
        lineSep.onThemeChanged();
        lineSepDown.onThemeChanged();
        adapter.notifyDataSetChanged();
    }
    /**
     * The receiver reacts only to this exact action string. LocalBroadcastManager delivers it
     * within the app process, and registering on the application context does not tie it to one
     * activity.
     */
    private void registerThemeReceiver() {
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(
                themeReceiver, intentFilter);
    }
    private void unregisterThemeReceiver() {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }
    /**
     * Receives the adapter position of the clicked list row.
     */
    public interface DialogCallback{
        /**
         * 位置
         * @param position
         */
        public void dialogdo(int position);
    }
    /**
     * getView inflates a new row on every call and ignores convertView, so each row is built
     * fresh.
     */
    public static class SheetDialogSelectAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> datas;
        /**
         * Compared with equals against each item String, so a row is marked only when this
         * object's equals accepts a String, e.g. when it is a String itself.
         */
        private CharSequence selectedString;

        public SheetDialogSelectAdapter(Context context,ArrayList<String> datas,CharSequence selectedString) {
            this.context = context;
            this.datas = datas;
            this.selectedString = selectedString;
        }

        public void setSelectedString(String selectedString) {
            this.selectedString = selectedString;
        }

        public ArrayList<String> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<String> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // datas must be non-null once the list queries the adapter.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_view_actionsheet_dialog_item,null);

            TextView tvSheet = (TextView)view.findViewById(R.id.tv_sheetdialog);
            View ivIsCheck = view.findViewById(R.id.pb_hq_search_is_check);

            String itemText = datas.get(position);
            // The check mark shows only on the row whose text equals selectedString. An empty or
            // null selection marks no row.
            if (!TextUtils.isEmpty(selectedString) && selectedString.equals(itemText)) {
                ivIsCheck.setVisibility(View.VISIBLE);
            }else{
                ivIsCheck.setVisibility(View.GONE);
            }
            tvSheet.setText(itemText);

            PbThemeView separator = (PbThemeView) view.findViewById(R.id.line_sep_down);
            // The last row hides its bottom separator.
            if( position == getCount()-1){
                separator.setVisibility(View.GONE);
            }else{
                separator.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

}
