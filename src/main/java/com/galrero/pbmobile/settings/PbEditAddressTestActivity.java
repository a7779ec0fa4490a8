/*
 * Loads a file chosen from the app's data directory into a text box, then writes the edited text
 * back to that file. The choose button opens the file selector rooted at getDataDir(). Its result
 * arrives in onActivityResult, which stores the path in selectedPath, shows it and loads the
 * file's text. The confirm button then overwrites that path with the box's text and reports
 * success or failure in a toast.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.fileselector.PbFileSelectorSettings;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PbEditAddressTestActivity extends PbBaseActivity implements View.OnClickListener
{
    private static final String logTag3 = "PbEditAddressTestActivity";

    private View sysAddressLayout;
    private View headerView;
    private ImageView backImageView;
    private TextView titleTextView;

    private EditText contentEditText;
    private Button chooseButton;
    private Button confirmButton;
    private TextView pathTextView;

    /**
     * Empty until a selection returns; while it is empty, confirm does nothing.
     */
    String selectedPath = "";

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.pb_edit_system_address_activity);
        initViews();
        initViewColors();
    }

    private void initViews()
    {
        sysAddressLayout = findViewById(R.id.llayout_sys_addr);
        headerView = findViewById(R.id.ind_my_system_address_head);

        backImageView = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImageView.setImageResource(R.drawable.pb_my_setting_back_selector);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setText("编辑文件");
        titleTextView.setVisibility(View.VISIBLE);

        contentEditText = (EditText) findViewById(R.id.edit_content);
        chooseButton = (Button) findViewById(R.id.btn_choose);
        chooseButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        pathTextView = (TextView) findViewById(R.id.txt_path);

        PbThemeManager.getInstance().setBackgroundColor(sysAddressLayout, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColor(headerView, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleTextView, "c_1_4");
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back)
        {
            finish();
        } else if (id == R.id.btn_choose) {
            //单击时进入文件选择页面
            new PbFileSelectorSettings()
                    .setRootPath(getDataDir().getAbsolutePath() + "/")
                    .setMaxFileSelect(2)
                    .setTitle("请选择文件夹")
                    .setThemeColor("#3700B3")
                    .show(this);
        } else if (id == R.id.btn_confirm) {
            // Nothing happens, not even a toast, when no file has been chosen or the text box is
            // empty.
            if (!TextUtils.isEmpty(selectedPath)) {
                String context = contentEditText.getText().toString();
                if (!TextUtils.isEmpty(context)) {
                    if (writeFileContent(context, selectedPath)) {
                        Toast.makeText(PbEditAddressTestActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PbEditAddressTestActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any request code is accepted, and the selection
        // extra is read as a single String path.
        if (resultCode == PbFileSelectorSettings.BACK_WITH_SELECTIONS) {
            selectedPath = data.getStringExtra(PbFileSelectorSettings.FILE_PATH_LIST_REQUEST);
            pathTextView.setText(selectedPath);
            // A missing or zero-length file yields empty text, which clears the box.
            String context = readFileContent(selectedPath);
            if (TextUtils.isEmpty(context)) {
                context = "";
            }
            contentEditText.setText(context);
        }
    }

    private String readFileContent(String filepath) {
        String content = "";
        File file = new File(filepath);
        // Missing and zero-length files are not read and give the empty string; an IOException is
        // printed and also leaves the empty string.
        if (file.exists() && file.length() > 0) {
            try (BufferedInputStream inputStream = new BufferedInputStream(
                        new FileInputStream(file))) {
                // For a local file, available() reports the bytes left, so the buffer is sized to
                // the whole file.
                byte[] bs = new byte[inputStream.available()];
                inputStream.read(bs);
                inputStream.close();
                // Bytes are decoded with the platform default charset, the same one getBytes uses
                // when writing.
                content = new String(bs);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    private boolean writeFileContent(String s, String filepath) {
        // A FileOutputStream opened without append truncates the file, so its old content is fully
        // replaced by the text.
        try (FileOutputStream fos = new FileOutputStream(filepath)) {
            fos.write(s.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initViewColors()
    {

    }
}
