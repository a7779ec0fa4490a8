/*
 * Shows a letter-indexed list of the jg entries the SDK marks as supported, and downloads the
 * configuration for the entry the user picks. onPreCreated builds the views, then the sorted
 * entities and letter index, then binds them. A tap in the main list or in the name-search results
 * sets selectedJgID and selectedJgName and goes through confirmJgChoice. Confirming starts
 * downloadConfig, which races a config-center request against a 30-second timeout on the shared
 * handler. chosenJgID holds the ID saved before the screen opened, and resetSelection rolls a
 * cancelled or failed selection back to it.
 */
package com.galrero.pbmobile.jgchoose;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbkit.pbjg.PbJgBean;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbAppTools;
import com.galrero.uimanager.data.tools.PbChineseToPinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PbJgChooseActivity extends PbBaseActivity {


    private static final String TAG = "PbJgChooseActivity";

    /**
     * Holds only supported entries, sorted by uppercased pinyin with the "#" group last. The same
     * list object is passed to both the main adapter and the search adapter.
     */
    private ArrayList<PbJgChooseEntity> entities;
    /**
     * Holds the distinct first letters A-Z, plus "#" for names whose pinyin starts with anything
     * else. It is sorted with "#" last and feeds the side letter index.
     */
    private List<String> letters;

    private TextView centerLetterText;
    private LetterIndexView letterIndexView;
    private ListView jgListView;
    private PbJgChooseAdapter adapter;
    private EditText et_search_name;
    private ListView lv_search_result_list;
    private PbJgNameSearchAdapter searchAdapter;
    private ImageView iv_search_result_empty;
    private TextView tv_search_result_empty;

    /**
     * Created in loadJgList and set to null in onDestroy. The download callbacks test it for null
     * to tell whether the activity is still alive.
     */
    private Handler handler;
    /**
     * Set to true when no chosen ID was saved. In that case the back button is hidden, every pick
     * prompts for download, and success finishes with RESULT_OK instead of asking for a restart.
     */
    private boolean isFirstChoice = true;
    /**
     * Time of the last back press while nothing is chosen. A second press within 2000 ms exits the
     * app.
     */
    private long exitTime;
    private View clearView;
    private View searchCancelView;
    private View ll_search_input_wrapper;
    private RelativeLayout searchResultWrapper;
    /**
     * selectedJgID and selectedJgName describe the pick being confirmed or downloaded, while
     * chosenJgID stays the ID that was already saved.
     */
    private String selectedJgID;
    private String selectedJgName;
    private String chosenJgID;

    /**
     * The search box is shown only for more than this many entries. For example, 11 entries show
     * it, while 10 hide it and leave searchAdapter null, which SearchTextWatcher checks before
     * filtering.
     */
    private static final int SEARCH_THRESHOLD = 10;

    /**
     * The order matters. initView looks up the views, and loadJgList builds entities,
     * letters and the handler. bindJgList then needs both the views and the lists, so
     * it must run last.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_activity_jg_choose);
        initView();
        loadJgList();
        bindJgList();
    }

    private void bindJgList() {
        adapter = new PbJgChooseAdapter(this, entities);
        jgListView.setAdapter(adapter);

        letterIndexView.setTextViewDialog(centerLetterText);
        letterIndexView.setUpdateListView(new LetterIndexView.UpdateListView() {

            @Override
            public void updateListView(String letter) {
                // Sections are char codes of first letters, so the letter's first char is the
                // section number. For example, "B" becomes 66, which selects the first row whose
                // first letter is B.
                int position = adapter.getPositionForSection(letter.charAt(0));
                jgListView.setSelection(position);
            }
        });
        letterIndexView.setLetters(letters.toArray(new String[letters.size()]));

        jgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 获取顶部Item是哪个
                int selection = adapter.getSectionForPosition(firstVisibleItem);
                // 根据索引显示当前字母
                letterIndexView.updateLetterIndexView(selection);
            }
        });
        adapter.setOnItemClickListener(new PbJgChooseAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, PbJgChooseEntity entity) {
                selectedJgID = entity.getJgid();
                selectedJgName = entity.getName();
                confirmJgChoice();
            }

        });
        // Below the threshold, searchAdapter is never created and the input wrapper stays hidden.
        if (entities != null && entities.size() > SEARCH_THRESHOLD) {
            ll_search_input_wrapper.setVisibility(View.VISIBLE);
            searchAdapter = new PbJgNameSearchAdapter(this, entities);
            lv_search_result_list.setAdapter(searchAdapter);
        } else {
            ll_search_input_wrapper.setVisibility(View.GONE);
        }
    }


    private void initView() {
        jgListView = findViewById(R.id.lv_jg_choose);
        centerLetterText = findViewById(R.id.show_letter_in_center);
        letterIndexView = findViewById(R.id.letter_index_view);
        TextView titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(getResources().getText(R.string.IDS_choose_jg));
        titleView.setVisibility(View.VISIBLE);
        View backView = findViewById(R.id.img_public_head_left_back);
        TextView tv_public_head_right_name = findViewById(R.id.tv_public_head_right_name);
        tv_public_head_right_name.setVisibility(View.GONE);
        // This must be read before resetSelection, which copies it into selectedJgID.
        chosenJgID = PbJgManager.getInstance().getChosenJGID();
        resetSelection();
        // isFirstChoice is set only here, so it is true exactly when chosenJgID is empty.
        // confirmJgChoice relies on this.
        if (TextUtils.isEmpty(chosenJgID)) {
            isFirstChoice = true;
        } else {
            isFirstChoice = false;
        }
        if (isFirstChoice) {
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
        }
        backView.setOnClickListener(view -> onBackClicked(view));
        et_search_name = findViewById(R.id.et_search_name);
        et_search_name.addTextChangedListener(new SearchTextWatcher(et_search_name));
        et_search_name.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        et_search_name.setHintTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        et_search_name.clearFocus();
        et_search_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Text changes already run the filter, so the search key only hides the keyboard.
                // Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInput();
                    ret = true;
                }
                return ret;
            }
        });
        ll_search_input_wrapper = findViewById(R.id.ll_search_input_wrapper);
        clearView = findViewById(R.id.iv_search_clear);
        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });
        searchResultWrapper = findViewById(R.id.rl_search_result_wrapper);
        lv_search_result_list = findViewById(R.id.lv_search_result_list);
        // Positions in the search list index the adapter's filtered result list, not entities.
        lv_search_result_list.setOnItemClickListener((parent, view, position, id) -> onSearchResultClick(parent, view, position, id));
        searchCancelView = findViewById(R.id.tv_search_cancel);
        searchCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitSearch();
            }
        });
        et_search_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchCancelView.setVisibility(View.VISIBLE);
                } else {
                    searchCancelView.setVisibility(View.GONE);
                }
            }
        });
        iv_search_result_empty = findViewById(R.id.iv_search_result_empty);
        tv_search_result_empty = findViewById(R.id.tv_search_result_empty);
    }

    private void onSearchResultClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<PbJgChooseEntity> resultList = searchAdapter.getResultList();
        // The size check skips the tap if the result list no longer has that position.
        if (resultList != null && resultList.size() > position) {
            PbJgChooseEntity entity = resultList.get(position);
            selectedJgID = entity.getJgid();
            selectedJgName = entity.getName();
            confirmJgChoice();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Clearing the text makes the watcher hide the panel once its filter completes, and the panel
     * is also hidden directly here. Dropping focus hides the cancel view through the focus
     * listener, which onKeyDown uses to tell whether search mode is active.
     */
    private void exitSearch() {
        clearSearchText();
        searchResultWrapper.setVisibility(View.GONE);
        et_search_name.clearFocus();
        hideInput();
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void clearSearchText() {
        et_search_name.setText("");
    }

    private void confirmJgChoice() {
        // Because && binds tighter than ||, a first choice always prompts. Otherwise the user is
        // prompted for an ID that differs from the saved one and gets a toast for the same one, so
        // every tap ends in one of the two.
        if (isFirstChoice || !TextUtils.isEmpty(chosenJgID) && !chosenJgID.equals(selectedJgID)) {
            new PbAlertDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("提示").setPositiveButton("确定", view -> onConfirmDownload(view)).setNegativeButton("取消", (view -> onCancelDownload(view)))
                    .setMsg(String.format("您已选择%s，是否确认下载对应配置文件？"
                            , selectedJgName)).show();
        } else if (!isFirstChoice && !TextUtils.isEmpty(chosenJgID) && chosenJgID.equals(selectedJgID)) {
            Toast.makeText(this, String.format("当前应用已经是%s", selectedJgName), Toast.LENGTH_SHORT).show();
        }

    }

    private void onConfirmDownload(View view) {
        downloadConfig();
    }

    private void onCancelDownload(View view) {
        resetSelection();
    }

    /**
     * The name is cleared because every path that confirms a choice sets both fields again first.
     */
    private void resetSelection() {
        selectedJgID = chosenJgID;
        selectedJgName = "";
    }

    /**
     * Requests a restart alarm from PbAppTools with a delay of 500, then calls AppExit(false) on
     * the activity stack.
     */
    private void restartApp() {
        PbAppTools.setRestartAppAlarm(this, 500);
        PbActivityStack.getInstance( ).AppExit(false);
    }

    /**
     * Shows progress, issues the config-center request for selectedJgID, and posts the timeout
     * runnable. Whichever callback arrives first removes the timeout. Retry calls this method
     * again with the same selection, and reselect rolls the selection back to chosenJgID.
     */
    private void downloadConfig() {
        showProgressDialog(String.format("正在下载%s配置文件", selectedJgName));
        // Runs only if neither callback removed it within 30000 ms. It replaces the progress
        // dialog with a retry-or-reselect dialog.
        Runnable needRestoreRunnable = new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                new PbAlertDialog(PbJgChooseActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("提示").setPositiveButton("重新下载", view -> retryDownload(view)).setNegativeButton("重选期货公司", (view -> reselectJg(view)))
                        .setMsg("配置文件下载超时").show();
            }

            private void retryDownload(View view) {
                downloadConfig();
            }

            private void reselectJg(View view) {
                resetSelection();
            }
        };
        PbConfigCenterUtils.OnConfigCenterUpdateCallback callback = new PbConfigCenterUtils.OnConfigCenterUpdateCallback() {
            @Override
            public void onConfigUpdateFail() {
                // A null handler means onDestroy already ran, so the result is ignored.
                if (handler == null) {
                    return;
                }
                // Removing the pending timeout keeps it from showing a second, timeout dialog
                // after this failure dialog.
                handler.removeCallbacks(needRestoreRunnable);
                closeProgressDialog();
                new PbAlertDialog(PbJgChooseActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("提示").setPositiveButton("重新下载", view -> retryDownload(view)).setNegativeButton("重选期货公司", (view -> reselectJg(view)))
                        .setMsg("配置文件下载失败").show();
            }

            private void retryDownload(View view) {
                downloadConfig();
            }

            private void reselectJg(View view) {
                resetSelection();
            }


            @Override
            public void onConfigUpdateSuccess() {
                if (handler == null) {
                    return;
                }
                handler.removeCallbacks(needRestoreRunnable);
                // Saving is posted on the handler 500 ms later. onDestroy's
                // removeCallbacksAndMessages therefore also cancels a save that has not run yet.
                handler.postDelayed(() -> saveChoice(), 500);
            }

            private void saveChoice() {
                // Persists the new ID along with whether this was the first choice. After that, a
                // first choice simply returns to the caller, while a changed choice asks the user
                // to restart.
                PbJgManager.getInstance().saveChosenJGID(selectedJgID, isFirstChoice);
                closeProgressDialog();
                if (isFirstChoice) {
                    PbJgChooseActivity.this.setResult(RESULT_OK);
                    PbJgChooseActivity.this.finish();
                } else {
                    new PbAlertDialog(PbJgChooseActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("提示").setPositiveButton("确定", view -> restartAfterUpdate(view))
                            .setMsg("配置文件下载完毕，重启app后生效。").show();

                }
            }

            private void restartAfterUpdate(View view) {
                restartApp();
            }
        };
        PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).requestConfigCenter(callback, selectedJgID);
        // 如果超时
        handler.postDelayed(needRestoreRunnable, 30000);
    }

    /**
     * Also creates the handler, so downloadConfig can run only after this has been called.
     */
    private void loadJgList() {
        entities = new ArrayList<PbJgChooseEntity>();
        letters = new ArrayList<String>();
        handler = new Handler();
        // 从sdk获取机构列表
        ArrayList<PbJgBean> jgList = PbJgManager.getInstance().getJGList();
        for (int i = 0; i < jgList.size(); i++) {
            PbJgBean jgBean = jgList.get(i);
            // Only entries whose jgSupport equals "1" are listed, and all others are skipped.
            if ("1".equals(jgBean.jgSupport)) {
                PbJgChooseEntity jgChooseEntity = new PbJgChooseEntity();
                jgChooseEntity.setName(jgBean.jgName);
                jgChooseEntity.setJgid(jgBean.jgID);
                // The pinyin is uppercased so that sorting and letter grouping are case-free. For
                // example, "beijing" becomes "BEIJING" with first letter "B".
                String upperCase = PbChineseToPinyinHelper.getInstance().getPinyin(jgBean.jgName).toUpperCase();
                jgChooseEntity.setPinyin(upperCase);
                String firstLetter = upperCase.substring(0, 1);
                // A first char outside A-Z, for example "3", files the entry under "#".
                if (firstLetter.matches("[A-Z]")) {
                    jgChooseEntity.setFirstLetter(firstLetter);
                    if (!letters.contains(firstLetter)) {
                        letters.add(firstLetter);
                    }
                } else {
                    jgChooseEntity.setFirstLetter("#");
                    if (!letters.contains("#")) {
                        letters.add("#");
                    }
                }
                // The per-syllable pinyin list is stored on the entity alongside the joined pinyin
                // string.
                List<String> pinYinList = PbChineseToPinyinHelper.getInstance().getPinYinList(jgBean.jgName);
                jgChooseEntity.setPingyinList(pinYinList);
                entities.add(jgChooseEntity);
            }
        }
        // 根据a-z进行排序源数据
        Collections.sort(entities, (entity1, entity2) -> compareEntities(entity1, entity2));
        Collections.sort(letters, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareLetters((String) o1, (String) o2);
            }

            // Pushes "#" after every real letter, and real letters keep their alphabetical order.
            private int compareLetters(String s1, String s2) {
                if (s1.contains("#")) {
                    return 1;
                } else if (s2.contains("#")) {
                    return -1;
                }
                return s1.compareTo(s2);
            }
        });

    }

    /**
     * Puts "#" entries after lettered ones, and otherwise orders by the uppercased pinyin. For
     * example, "BAO" sorts before "BEI", and "#" entries are also ordered by pinyin among
     * themselves.
     */
    private static int compareEntities(PbJgChooseEntity o1, PbJgChooseEntity o2) {
        int result;
        if (o1.getFirstLetter().contains("#") && !o2.getFirstLetter().contains("#")) {
            result = 1;
        } else if (o2.getFirstLetter().contains("#") && !o1.getFirstLetter().contains("#")) {
            result = -1;
        } else {
            result = o1.getPinyin().compareTo(o2.getPinyin());
        }
        return result;

    }


    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {

    }

    /**
     * While search is active, back leaves search. With a saved choice, back behaves normally. With
     * nothing chosen, back needs a double press: a press at time t shows the hint, a press at
     * t+1500 exits, and a press at t+2500 shows the hint again. This reads the manager, so a
     * choice saved during this screen's lifetime already counts.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchCancelView.getVisibility() == View.VISIBLE) {
                exitSearch();
                return true;
            } else if (!TextUtils.isEmpty(PbJgManager.getInstance().getChosenJGID())){
                return super.onKeyDown(keyCode, event);
            } else {

                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    exitTime = System.currentTimeMillis();
                    Toast.makeText(this, PbSDKModular.getInstance().getHint(), Toast.LENGTH_LONG).show();
                } else {
                    PbActivityStack.getInstance().AppExit(false);
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * lastText is captured in beforeTextChanged so that afterTextChanged can refilter only when
     * the text really changed.
     */
    private class SearchTextWatcher implements TextWatcher {

        private String lastText;
        private EditText editText;

        public SearchTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Replacing text with identical text, such as "a" with "a", skips the filter.
            boolean isNotSameString = lastText == null || editText.getText() == null || !lastText.equals(editText.getText().toString());
            if (isNotSameString && searchAdapter != null) {
                // The filter runs asynchronously. The panel is updated in onFilterComplete, where
                // count is the match count. Empty input hides the panel, and zero matches shows the
                // empty placeholders.
                searchAdapter.getFilter().filter(editText.getText(), new Filter.FilterListener() {

                    @Override
                    public void onFilterComplete(int count) {
                        if (TextUtils.isEmpty(editText.getText())) {
                            searchResultWrapper.setVisibility(View.GONE);
                        } else {
                            searchResultWrapper.setVisibility(View.VISIBLE);
                            if (count > 0) {
                                tv_search_result_empty.setVisibility(View.GONE);
                                iv_search_result_empty.setVisibility(View.GONE);
                            } else {
                                tv_search_result_empty.setVisibility(View.VISIBLE);
                                iv_search_result_empty.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });
                searchAdapter.notifyDataSetChanged();
            }
            // Moves the cursor to the end after every change, including the one caused by
            // setText("").
            if (editText.getText() != null) {
                int end = editText.getText().length();
                editText.setSelection(end);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            lastText = String.valueOf(charSequence);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The clear button is visible only while there is text to clear.
            int length = charSequence.length();
            if (length > 0) {
                // 显示清空按钮
                clearView.setVisibility(View.VISIBLE);
            } else {
                //隐藏清空按钮
                clearView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Dropping all pending runnables and nulling the handler stops the timeout and the delayed
     * save from touching a finished activity. Late config-center callbacks then return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
