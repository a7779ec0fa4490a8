/*
 * Shows a modal dialog where the user types a name to create a new self-selected stock group or to
 * rename an existing one. Call setRenameType before showWindow, because the inner view reads
 * renameType and renameGroup while it is being built. As the user types, characters other than
 * letters, digits and Chinese characters are stripped out. On confirm, the name is checked for
 * length and passed to PbNewSelfDataManager. The returned code becomes either an inline hint
 * message or a call to the confirm listener.
 */
package com.galrero.pbmobile.selfstock.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PbAddSelfGroupWindow implements PbOnThemeChangedListener {
    Activity activity;
    View anchorView;
    Dialog dialog;
    AddGroupView groupView;
    boolean renameType = false;
    PbSelfGroup renameGroup;
    AddSelfGroupConfirmInterface confirmListener;

    public PbAddSelfGroupWindow(Activity activity) {
        this.activity = activity;
    }

    public void setRenameType(boolean renameType, PbSelfGroup group) {
        this.renameType = renameType;
        this.renameGroup = group;
    }

    public void setConfirmListener(AddSelfGroupConfirmInterface listener) {
        this.confirmListener = listener;
    }

    /**
     * 设置背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host activity's window, not the dialog's.
        // WindowManager.LayoutParams.alpha runs from 0 (transparent) to 1 (opaque).
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void showWindow(Context context, View anchor) {
        // Each call builds a new view and a new dialog, so the title and pre-filled text reflect
        // the rename settings at the time of the call.
        groupView = new AddGroupView(context);
        anchorView = anchor;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing these window flags lets the dialog take focus and talk to the soft keyboard, so
        // the name field can be typed into.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setContentView(groupView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Nulling both fields on dismiss makes isShowing return false and makes
                // onThemeChanged skip the old view.
                groupView = null;
                PbAddSelfGroupWindow.this.dialog = null;
            }
        });
        dialog.show();
    }

    public boolean isShowing() {
        // Returns false both before the first showWindow and after any dismissal.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismissWindow() {
        if (null != dialog && dialog.isShowing()) {
            // Dismissing fires the listener set in showWindow, which clears groupView and dialog.
            dialog.dismiss();
        }
    }

    private boolean isGroupViewVisible() {
        if (groupView != null && groupView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public void onThemeChanged() {
        if (null != groupView) {
            groupView.onThemeChanged();
        }
    }

    public interface AddSelfGroupConfirmInterface {
        /**
         * Receives the name exactly as the user typed it, once the data manager has accepted it.
         */
        void onConfirm(String groupName);

        void onCancel();
    }

    /**
     * 新建或重命名自选分组View
     */
    class AddGroupView extends FrameLayout implements PbOnThemeChangedListener {
        PbTextView titleView;
        PbTextView hintView;
        PbEditText groupNameEdit;
        PbButton cancelButton;
        PbButton confirmButton;
        String groupName;
        View rootView;

        public AddGroupView(Context context) {
            this(context, null);
        }

        public AddGroupView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as the parent attaches the layout's children directly under this
            // FrameLayout.
            rootView = inflater.inflate(R.layout.pb_add_self_group_view, this);

            titleView = (PbTextView) rootView.findViewById(R.id.tv_title);
            hintView = (PbTextView) rootView.findViewById(R.id.tv_hint);

            if (renameType) {
                titleView.setText(R.string.IDS_RENAME);
            } else {
                titleView.setText(R.string.IDS_XINJIAN_FENZU);
            }

            setupEditText();

            cancelButton = (PbButton) findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(v -> onCancelClick(v));
            confirmButton = (PbButton) findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(v -> onConfirmClick(v));
        }

        @Override
        public void onThemeChanged() {
        }

        private void onCancelClick(View view) {
            // Dismisses first and then notifies the listener, so onCancel runs after the dialog
            // has been closed.
            dismissWindow();
            if (confirmListener != null) {
                confirmListener.onCancel();
            }
        }

        private void onConfirmClick(View view) {
            // Nothing on the confirm path dismisses the dialog, so it stays open after both a
            // success and an error.
            submitGroupName();
        }

        private String filterName(String name) throws PatternSyntaxException {
            // Removes every character that is not an ASCII letter, an ASCII digit or in the CJK
            // range U+4E00–U+9FA5. For example, "A b_1" becomes "Ab1".
            String regEx = "[^a-zA-Z0-9\\u4E00-\\u9FA5]"; // 只允许字母、数字和汉字
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(name);
            return m.replaceAll("").trim();
        }

        private void setupEditText() {
            groupNameEdit = (PbEditText) rootView.findViewById(R.id.pb_et_group);
            // Gives the field a themed rectangle background with a 0.5dp stroke; the two strings
            // are theme colour keys.
            groupNameEdit.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(getContext(), 0.5f), "c_24_6", "c_21_2"));
            groupNameEdit.setFocusableInTouchMode(true);
            groupNameEdit.requestFocus();

            if (renameGroup != null) {
                // The old name is filled in before the watcher is added, so this text is not
                // filtered.
                groupNameEdit.setText(renameGroup.mPlateName);
                groupNameEdit.setSelection(renameGroup.mPlateName.length());
            }

            groupNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (groupNameEdit.getText() != null) {
                        try {
                            String text = groupNameEdit.getText().toString();
                            String name = filterName(text);
                            if (!text.equals(name)) {
                                // setText fires onTextChanged again. On that second pass the text
                                // already equals its filtered form, so the recursion stops after
                                // one extra call.
                                groupNameEdit.setText(name);
                                groupNameEdit.setSelection(name.length());
                                ToastUtils.showToast("分组名称只支持汉字、字母和数字");
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Any edit clears the error hint from the last submit.
                    showError("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        private void submitGroupName() {
            if (groupNameEdit != null && groupNameEdit.getText() != null) {
                groupName = groupNameEdit.getText().toString();
            } else {
                groupName = "";
            }
            // Length is counted in chars, so a 13-character name is rejected before the data
            // manager is called.
            if (groupName.length() > 12) {
                showError("分组名称过长");
                return;
            }
            if (renameType) {
                // Only the rename path checks for an empty name here; the add path relies on the
                // manager's -1 result for that.
                if (TextUtils.isEmpty(groupName)) {
                    showError("名称不能为空");
                    return;
                }
                // Needs renameGroup to be set whenever renameType is true, because its mPlateId is
                // read here.
                int error = PbNewSelfDataManager.getInstance().renameSelfGroup(renameGroup.mPlateId, groupName);
                if (error == 0) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(groupName);
                    }
                } else if (error == -1) {
                    showError("修改异常，请退出重新修改");
                } else if (error == -2) {
                    showError("分组名称重复");
                } else {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(groupName);
                    }
                }
            } else {
                int error = PbNewSelfDataManager.getInstance().addSelfGroup(groupName);
                // A positive result means the group was added. A result of 0, or a negative code
                // not handled below, shows no message and makes no callback.
                if (error > 0) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(groupName);
                    }
                } else if (error == -1) {
                    showError("名称不能为空");
                } else if (error == -2) {
                    showError("分组名称重复");
                } else if (error == -3) {
                    showError("自选分组达到上限");
                }
            }
        }

        private void showError(String hint) {
            // Passing an empty string clears the hint.
            if (hintView != null) {
                hintView.setText(hint);
            }
        }
    }
}
