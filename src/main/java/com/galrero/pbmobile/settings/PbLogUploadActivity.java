/*
 * Lists the date folders under the crash-log directory and lets the user pick one and upload it
 * along with a phone number that must pass a pattern check. onPreCreated fills logList before
 * building the views, because the adapter keeps that same list object. loadLogList later refills
 * the list in place (clear, then addAll), so a notifyDataSetChanged is enough to redraw it. An
 * upload runs through four checks, each ending in a dialog: the setting is on, the phone is
 * non-empty, the phone matches the pattern, and a row is selected. A confirm dialog then hands the
 * bean and phone to PbCrashHandler; on success the list reloads and the selection returns to the
 * first row.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbCrashHandler;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.pbmobile.settings.bean.PbLogComparator;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class PbLogUploadActivity extends PbBaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private PbRoundTextView uploadButton;
    private View headLayout;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Shared by reference with logAdapter. It is created once and then only cleared and refilled,
     * never reassigned, so the adapter always reads the current contents.
     */
    ArrayList<PbCrashLogBean> logList;
    private PbCrashLogAdapter logAdapter;
    private ListView logListView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_log_upload_activity);
        mPagerId = 905012;
        // Must run before initViews. initViews passes logList to the adapter, and with a null list
        // the adapter's getCount would throw.
        loadLogList();
        initViews();
        initViewColors();
    }

    private void initViews() {
        headLayout = findViewById(R.id.ind_log_upload_head);
        headLayout.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_log_upload);
        titleView.setVisibility(View.VISIBLE);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        // The phone field is prefilled from global data only when a number is stored; otherwise it
        // stays empty for the user to fill.
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
        }
        uploadButton = (PbRoundTextView) findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(this);

        logAdapter = new PbCrashLogAdapter(PbLogUploadActivity.this, logList);
        logListView = (ListView) findViewById(R.id.lv_log_list);
        logListView.setAdapter(logAdapter);
        // A tap only records the position. The full redraw then moves the check mark to the tapped
        // row and clears it from every other row.
        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logAdapter.setSelectedPosition(position);
                logAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViewColors() {
        // Colors come from theme ids rather than fixed values, so the page follows the current
        // theme.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_log_upload_bg, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_log_upload_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        phoneEdit.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(1.0f, "c_4_15", "c_4_19"));
        phoneEdit.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
    }

    /**
     * Builds a bean for each subdirectory and sorts them in a temporary list before copying into
     * logList, so the adapter's list object stays the same. A missing or empty directory leaves
     * logList empty.
     */
    private void loadLogList() {
        String logDir = PbCrashHandler.CRASH_LOG_DIR;
        if (logList == null) {
            logList = new ArrayList<PbCrashLogBean>();
        }
        logList.clear();

        ArrayList<PbCrashLogBean> arrayList=new ArrayList<PbCrashLogBean>();
        ArrayList<File> fileList = getFileList(logDir);
        if (fileList != null && !fileList.isEmpty()) {
            for (int i = 0; i < fileList.size(); i++) {
                File folder = fileList.get(i);
                PbCrashLogBean bean = new PbCrashLogBean();
                // The folder name is parsed to an int by PbSTD.StringToInt. The display name comes
                // from that int, not from the raw folder name.
                bean.id = PbSTD.StringToInt(folder.getName());
                bean.dateDirName = formatDateDirName(bean.id);
                bean.dateDirPath = folder.getAbsolutePath();
                arrayList.add(bean);
            }
        }
        Collections.sort(arrayList,new PbLogComparator());
        logList.addAll(arrayList);
    }

    /**
     * Returns only the direct subdirectories of strPath and does not recurse. listFiles returns
     * null when the path is not a readable directory, which here yields an empty list.
     */
    public static ArrayList<File> getFileList(String strPath) {
        ArrayList<File> filelist = new ArrayList<File>();
        File dir = new File(strPath);
        File[] files = dir.listFiles(); // 该文件目录下文件全部放入数组
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) { // 判断是文件还是文件夹
                    filelist.add(files[i]);
                }
            }
        }
        return filelist;
    }

    private String formatDateDirName(int id) {
        String dateDirName=String.valueOf(id);
        // Only an 8-digit id is reformatted. For example, 12345678 becomes 1234, 56 and 78, each
        // followed by its year, month or day character. Any other length is shown as the plain
        // number.
        if(!TextUtils.isEmpty(dateDirName)&&dateDirName.length()==8){
            dateDirName=dateDirName.substring(0,4)+"年"+dateDirName.substring(4,6)+"月"+dateDirName.substring(6,8)+"日";
        }
        return dateDirName;
    }

    /**
     * Backs the ListView with the activity's logList and tracks one selected row for the check
     * mark and for the upload.
     */
    class PbCrashLogAdapter extends BaseAdapter {
        Context context;
        ArrayList<PbCrashLogBean> logs;

        /**
         * Starts at 0, the int default, so the first row counts as selected before any tap.
         */
        private int selectedPosition;

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public PbCrashLogBean getSelectedBean(){
            // Returns null for an empty list or an out-of-range position; uploadLog treats null as
            // having no log to upload.
            if(selectedPosition >=0 && logs!=null && selectedPosition<logs.size()){
                return logs.get(selectedPosition);
            }
            return null;
        }

        public PbCrashLogAdapter(Context context, ArrayList<PbCrashLogBean> logs) {
            this.context = context;
            this.logs = logs;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        public PbCrashLogBean getBean(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since the beans are only identified by their place in
            // the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the layout once and caches its child views in the tag. A recycled
            // row reads them back, avoiding repeated findViewById calls.
            if (convertView == null) {
                synchronized (this) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.pb_trade_login_jy_type_listview_item, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_trade_type_name);
                    holder.checkView = (ImageView) convertView.findViewById(R.id.iv_trade_select_gou);
                    holder.bottomLine = convertView.findViewById(R.id.line_bottom);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String dateDirName = logs.get(position).dateDirName;
            // A null or empty name shows blank text, so a recycled row never keeps the previous
            // row's label.
            if (dateDirName != null && dateDirName.length() != 0) {
                holder.nameView.setText(dateDirName);
            } else {
                holder.nameView.setText("");
            }

            // INVISIBLE rather than GONE keeps the check mark's space, so rows stay aligned
            // whether or not they are selected.
            if (selectedPosition == position) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
            holder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView checkView;
            View bottomLine;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if(id==R.id.btn_upload){
            uploadLog();
        }
    }

    /**
     * Each failed check shows its dialog and returns early. The upload is sent only from the final
     * confirm dialog's positive button.
     */
    private void uploadLog() {
        if(!PbGlobalData.getInstance().isCrashLogSettingOn()){
            new PbAlertDialog(PbLogUploadActivity.this).builder().setMsg("不支持日志上传！").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        // Trimmed so that leading or trailing spaces do not make an otherwise valid number fail
        // the pattern.
        final String phone=phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            new PbAlertDialog(PbLogUploadActivity.this).builder().setMsg("手机号码不能为空\n请填写真实有效的手机号码！").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        if(!isValidPhone(phone)){
            new PbAlertDialog(PbLogUploadActivity.this).builder().setMsg("手机号码格式不对\n请填写真实有效的手机号码！").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        
        // Null when the list is empty, or when the stored position no longer fits the list.
        final PbCrashLogBean selectedBean=logAdapter.getSelectedBean();
        if(selectedBean==null) {
            new PbAlertDialog(PbLogUploadActivity.this).builder().setTitle("提示").setMsg("无异常日志上传。").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        // The prompt names the selected folder by its formatted display name.
        String msg=String.format("是否上传%s的异常日志？",selectedBean.dateDirName);
        new PbAlertDialog(PbLogUploadActivity.this).builder().setTitle("提示").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("上传", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // phone and selectedBean are final so this callback can capture them,
                        // because it runs later from the dialog.
                        PbCrashHandler.getInstance().uploadRequest(selectedBean, phone, new PbCrashHandler.OnCrashLogUploadCallback() {
                            @Override
                            public void onSuccess() {
                               // After a successful upload the folder list is rebuilt from disk,
                               // and the selection is set back to the first row.
                               loadLogList();
                               logAdapter.setSelectedPosition(0);
                               logAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }).setNegativeButton("残忍拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * 判断手机格式是否正确
     *
     * @param phone
     *            给定的手机号码字符串
     * @return 手机号码格式不对, 返回false。 手机号码格式正确, 返回true。
     */
    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. For
            // example, 13000000000 matches, while 12000000000 fails on its second digit and any
            // 10-digit string fails on length.
            String regExp = "^1[3456789]\\d{9}$";
            return Pattern.compile(regExp).matcher(phone).matches();
        }
    }
}
