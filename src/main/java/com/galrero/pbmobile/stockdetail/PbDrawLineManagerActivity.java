/*
 * Lists the saved chart-line digests for contracts and lets the user open one or delete several.
 * Loading and deleting both run on the shared executor. Each posts its result back through
 * handler, and handleMessage is where the adapter's list is replaced. Check state lives in each
 * PbLineDigest's isChecked flag. checkedCount, editMode and the header-right button text are
 * activity fields that the row listener, the select-all box and the delete button all read and
 * update. Tapping a row's shape or draw area clears the global current-stock array and issues a UI
 * command carrying the contract's market, code, group flag and the digest's cycle.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.render.line.PbLineDataManager;
import com.galrero.pbmobile.customui.render.line.PbLineType;
import com.galrero.pbmobile.customui.render.line.lines.PbLineDigest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;

public class PbDrawLineManagerActivity extends PbBaseActivity implements View.OnClickListener {
    /**
     * Message codes sent from executor work to handler; both messages carry an
     * ArrayList<PbLineDigest> in obj.
     */
    public static final int GET_LINE_DIGEST_FROM_FILE = 123;
    public static final int DELETE_LINE_DIGEST_FROM_FILE = 124;
    ListView lineListView;
    TextView headerRightText;

    /**
     * Read by getView on every bind, so any change must be followed by notifyDataSetChanged before
     * visible rows show or hide their checkboxes.
     */
    boolean editMode;
    ViewGroup bottomBar;

    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    private TextView deleteButton;
    /**
     * Kept by hand rather than computed from the flags: the row listener adds or subtracts one per
     * click and setAllChecked overwrites it. It drives the delete button label and whether the
     * select-all box is shown checked.
     */
    private int checkedCount;

    PbHandler handler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            // A null obj leaves the current list as it is. DELETE does not reread the files. It
            // keeps the entries that were not deleted and resets the count, and anything else goes
            // to preHandleMessage.
            if (msg.what == GET_LINE_DIGEST_FROM_FILE) {
                if (msg.obj != null) {
                    ArrayList<PbLineDigest> digestArrayList = (ArrayList<PbLineDigest>) msg.obj;
                    linesAdapter.setList(digestArrayList);
                }
            } else if (msg.what == DELETE_LINE_DIGEST_FROM_FILE) {
                // The deleted entries are the ones that were checked when deleteCheckedLines took
                // its snapshot. That snapshot arrives in msg.obj, so later check changes do not
                // matter.
                ArrayList<PbLineDigest> digestArrayList = getRemainingDigests((ArrayList<PbLineDigest>) msg.obj);
                linesAdapter.setList(digestArrayList);
                setAllChecked(0, false);
            } else {
                preHandleMessage(msg);
            }
        }
    };
    /**
     * Created in initViews; enterEditMode is the only method here that checks it for null before
     * use.
     */
    private LinesAdapter linesAdapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        // The layout must be in place before the view lookups in initViews.
        setContentView(R.layout.pb_drawline_edit_activity);

        // This starts the background load. Its result is applied to linesAdapter, which
        // initViews creates on the next line.
        loadDigestsAsync();

        initViews();
    }

    /**
     * The header-right button starts with the IDS_BianJi text, which onEditClicked later compares
     * against to tell the two modes apart.
     */
    private void initViews() {
        processTitle(v -> onBackClicked(v), getString(R.string.IDS_AllLines_Title));

        headerRightText = findViewById(R.id.tv_public_head_right_name);

        headerRightText.setText(R.string.IDS_BianJi);
        headerRightText.setVisibility(View.VISIBLE);

        headerRightText.setOnClickListener(v -> onEditClicked(v));

        bottomBar = findViewById(R.id.rl_drawline_edit_bottom);

        deleteButton = findViewById(R.id.btn_pb_drawline_edit_delete);
        selectAllCheckBox = findViewById(R.id.check_drawline_edit_checkbox_all);

        deleteButton.setOnClickListener(this);

        selectAllText = findViewById(R.id.tv_pb_drawline_edit_checkbox_all);

        selectAllCheckBox.setOnClickListener(v -> onSelectAllClicked(v));

        lineListView = findViewById(R.id.pb_drawline_edit_dslvlist);

        linesAdapter = new LinesAdapter(this);

        lineListView.setAdapter(linesAdapter);
    }

    private void onSelectAllClicked(View v) {
        onSelectAllClick(v);
    }

    /**
     * The button's own text doubles as the mode flag. If enterEditMode refuses because the list is
     * empty, the text stays IDS_BianJi and the next click tries again.
     */
    private void onEditClicked(View v) {
        TextView button = (TextView) v;
        if (button.getText().equals(getString(R.string.IDS_BianJi))) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    private void onBackClicked(View v) {
        handleBack();
    }

    /**
     * The title back action leaves edit mode first, which clears all checks, and only finishes the
     * activity on a press made outside edit mode.
     */
    private void handleBack() {
        if (editMode) {
            exitEditMode();
        } else {
            this.finish();
        }
    }

    /**
     * Refuses with a toast when no digests are loaded, so the checkboxes and bottom bar never
     * appear over an empty list.
     */
    private void enterEditMode() {
        if (linesAdapter == null || linesAdapter.getCount() == 0) {
            ToastUtils.showToast("没有可选画线！");
            return;
        }

        headerRightText.setText(getString(R.string.IDS_Lines_Finish));
        editMode = true;
        linesAdapter.notifyDataSetChanged();
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every flag and the count before unchecking select-all, so re-entering edit mode
     * starts with nothing selected. INVISIBLE rather than GONE keeps the bar's space in the
     * layout.
     */
    private void exitEditMode() {
        setAllChecked(0, false);
        selectAllCheckBox.setChecked(false);
        headerRightText.setText(getString(R.string.IDS_BianJi));
        editMode = false;
        linesAdapter.notifyDataSetChanged();
        bottomBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Reads the box after the click has toggled it. With 5 rows, checking flags all 5 and the
     * delete button shows the IDS_Delete string followed by (5); unchecking clears every flag and
     * shows (0).
     */
    private void onSelectAllClick(View v) {
        boolean currentChecked = ((CheckBox) v).isChecked();
        if (currentChecked) {
            setAllChecked(linesAdapter.getCount(), currentChecked);
        } else {
            setAllChecked(0, false);
        }
        linesAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the base-class fields mPagerId and mBaseHandler before submitting and returns at once;
     * the list arrives later as a GET_LINE_DIGEST_FROM_FILE message.
     */
    private void loadDigestsAsync() {
        mPagerId = 806001;
        mBaseHandler = handler;
        PbPublicExecutorServices.getPubService().submit(() -> sendDigestsToHandler());
    }

    private void sendDigestsToHandler() {
        Message msg = handler.obtainMessage();
        msg.what = GET_LINE_DIGEST_FROM_FILE;
        // readLocalDigests, including any deletions it makes, runs here on the executor thread.
        msg.obj = readLocalDigests();
        handler.sendMessage(msg);
    }

    /**
     * Collects digests from regular files directly inside the line folder, skipping subdirectories
     * and files that yield null or nothing. It returns an empty list when the folder is absent.
     * The second pass keeps only contracts found in the quote name table, so opening this screen
     * also removes stored lines for the others.
     */
    private ArrayList<PbLineDigest> readLocalDigests() {
        ArrayList<PbLineDigest> listsValue = new ArrayList<>();

        String localFolder = PbLineDataManager.getInstance().getLocalFolderPath();
        File file = new File(localFolder);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    ArrayList<PbLineDigest> digest = PbLineDataManager.getInstance().getLineDigestFromLocal(files[i].getName());
                    if (digest != null && digest.size() > 0) {
                        listsValue.addAll(digest);
                    }
                }

            }
        }

        ArrayList<PbLineDigest> listsValue2 = new ArrayList<>();
        for (PbLineDigest item : listsValue) {
            // marketId is narrowed to short for the lookup, the same cast that openLineDetail
            // uses.
            if (PbHQDataManager.getInstance().isInNameTable((short)item.marketId, item.contractId)) {
                listsValue2.add(item);
            } else {
                //如果不在当前交易中心无合约数据表中，则直接删除
                PbLineDataManager.getInstance().deleteLines(item);
            }
        }

        return listsValue2;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the delete button registers this activity as its listener; other ids fall through.
        switch (v.getId()) {
            case R.id.btn_pb_drawline_edit_delete:
                onDeleteClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation is asked only when select-all is checked. A partial selection is deleted at
     * once, and with nothing checked the handler just rebuilds the same list and resets the count.
     */
    private void onDeleteClicked() {
        if (selectAllCheckBox.isChecked()) {
            new PbAlertDialog(PbDrawLineManagerActivity.this)
                    .builder()
                    .setMsg("是否删除所有合约的画线？")
                    .setCancelable(false)
                    .setPositiveButtonColor(PbThemeManager.getInstance().getColorById("c_22_22"))
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCheckedLines();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else {
            deleteCheckedLines();
        }
    }

    /**
     * Collected on the calling thread before submitting, so the executor task never reads the
     * adapter itself.
     */
    private void deleteCheckedLines() {
        ArrayList<PbLineDigest> checkedDigests = getCheckedDigests();
        PbPublicExecutorServices.getPubService().submit(() -> deleteDigests(checkedDigests));
    }

    /**
     * Runs on an executor thread. It returns the same list object so handleMessage can drop
     * exactly these instances.
     */
    private void deleteDigests(ArrayList<PbLineDigest> checkedDigests) {
        for (PbLineDigest item : checkedDigests) {
            PbLineDataManager.getInstance().deleteLines(item);
        }
        Message msg = handler.obtainMessage();
        msg.what = DELETE_LINE_DIGEST_FROM_FILE;
        msg.obj = checkedDigests;
        handler.sendMessage(msg);
    }


    /**
     * i is the count to show, not an index, and it is stored as given. Callers pair getCount()
     * with true and 0 with false to keep it consistent with the flags. For example, a count of 3
     * makes the delete label the IDS_Delete string followed by (3).
     */
    private void setAllChecked(int i, boolean checked) {
        for (int j = 0; j < linesAdapter.getCount(); j++) {
            linesAdapter.setChecked(j, checked);
        }
        selectAllText.setText(R.string.IDS_QuanXuan);
        checkedCount = i;
        String deleteName = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete), checkedCount);
        deleteButton.setText(deleteName);
    }

    /**
     * Check state is read from each digest object rather than from row views, so it survives view
     * recycling.
     */
    private ArrayList<PbLineDigest> getCheckedDigests() {
        ArrayList<PbLineDigest> digests = new ArrayList<>();

        for (int i = 0; i < linesAdapter.getCount(); i++) {
            PbLineDigest digest = linesAdapter.getItem(i);
            if (digest.isChecked) {
                digests.add(digest);
            }
        }

        return digests;
    }

    /**
     * Compares by reference, not equals. With the adapter holding A, B, C and deleted holding B,
     * the result is A, C; an equal-content digest from a fresh read would not match.
     */
    private ArrayList<PbLineDigest> getRemainingDigests(ArrayList<PbLineDigest> deleted) {
        ArrayList<PbLineDigest> digests = new ArrayList<>();

        for (int i = 0; i < linesAdapter.getCount(); i++) {
            PbLineDigest digest = linesAdapter.getItem(i);
            boolean found = false;
            for (PbLineDigest d : deleted) {
                if (d == digest) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                digests.add(digest);
            }
        }

        return digests;
    }

    /**
     * Returns the digests whose flag is clear, in adapter order.
     */
    private ArrayList<PbLineDigest> getUncheckedDigests() {
        ArrayList<PbLineDigest> digests = new ArrayList<>();

        for (int i = 0; i < linesAdapter.getCount(); i++) {
            PbLineDigest digest = linesAdapter.getItem(i);
            if (!digest.isChecked) {
                digests.add(digest);
            }
        }

        return digests;
    }

    /**
     * setList keeps the given list reference as the adapter's storage. Rows, check flags and click
     * listeners are all tied to positions in that list.
     */
    public class LinesAdapter extends BaseAdapter {
        ArrayList<PbLineDigest> digests;
        /**
         * Theme color applied with SRC_ATOP to every line-type icon. The 44x36 dp icon size is
         * converted to pixels once per adapter.
         */
        int tintColor = PbThemeManager.getInstance().getColorById("c_21_1");
        final int iconWidth = PbViewTools.dip2px(44);
        final int iconHeight = PbViewTools.dip2px(36);

        private Context context;

        public LinesAdapter(Context c) {
            this.context = c;
            digests = new ArrayList<>();
        }

        public void setList(ArrayList<PbLineDigest> digests) {
            this.digests = digests;

            notifyDataSetChanged();
        }

        /**
         * Writes the flag without refreshing any view; callers either call notifyDataSetChanged or
         * rely on the clicked CheckBox already showing the state.
         */
        public void setChecked(int position, boolean checked) {
            PbLineDigest digest = getItem(position);
            if (digest != null) {
                digest.isChecked = checked;
            }
        }

        @Override
        public int getCount() {
            if (digests == null) {
                return 0;
            }
            return digests.size();
        }

        @Override
        public PbLineDigest getItem(int i) {
            return digests.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates without a parent and caches the child views in the tag, so recycled rows
            // skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.pb_all_drawline_listview_item, null);
                holder.checkBox = convertView.findViewById(R.id.check_pb_drawline_edit_checkbox);
                holder.nameText = convertView.findViewById(R.id.pb_drawline_contract_name);
                holder.cycleText = convertView.findViewById(R.id.pb_drawline_cycle);
                holder.shapeContainer = convertView.findViewById(R.id.pb_drawline_shape_ll);
                holder.drawContainer = convertView.findViewById(R.id.contract_draw_line_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            PbLineDigest digest = digests.get(position);

            holder.nameText.setText(digest.name);


            holder.cycleText.setText(PbCycleBean.getCycleName(digest.cycle));

            // A recycled row still holds the previous row's icons, so the container is emptied
            // before one icon per line type is added.
            holder.shapeContainer.removeAllViews();
            for (int lineType : digest.lineTypes) {
                View lineIcon = createLineTypeIcon(lineType);
                holder.shapeContainer.addView(lineIcon);
            }

            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Fresh listeners carry the current position, because a recycled view may have served
            // another position before.
            holder.shapeContainer.setOnClickListener(new ClickListener(position));

            holder.drawContainer.setOnClickListener(new ClickListener(position));

            // setChecked does not fire the OnClickListener, so binding a row never changes
            // checkedCount.
            holder.checkBox.setChecked(digest.isChecked);

            holder.checkBox.setOnClickListener(new ClickListener(position));

            return convertView;
        }

        /**
         * Does nothing for a null digest, or for a contract missing from the name table. Market,
         * code and group flag come from the name-table item, and the digest's cycle goes in as
         * def_view_type.
         */
        private void openLineDetail(PbLineDigest digest) {
            if (digest == null) return;

            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem((short)digest.marketId, digest.contractId);
            if (nameTableItem == null) {
                return;
            }

            PbGlobalData.getInstance().mCurrentStockArray.clear();

            Intent intent = new Intent();
            intent.putExtra("market", nameTableItem.MarketID);
            intent.putExtra("code", nameTableItem.ContractID);
            intent.putExtra("groupflag", nameTableItem.GroupFlag);
            intent.putExtra("def_view_type", digest.cycle);
            PbUICommand uiCommand = new PbUICommand(801001, PbDrawLineManagerActivity.this, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }


        /**
         * Bound to one row position. A CheckBox click updates that digest's flag and checkedCount,
         * then re-syncs select-all and the delete label. A click on any other view it is set on
         * opens the line detail.
         */
        class ClickListener implements View.OnClickListener {
            private int position;

            public ClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (digests == null) return;
                if (v instanceof CheckBox) {
                    // The size check skips listeners whose position is past the end of the list.
                    // isChecked already holds the state after this click.
                    if (position < digests.size()) {
                        boolean checked = ((CheckBox) v).isChecked();
                        if (checked) {
                            checkedCount++;
                            setChecked(position, true);
                        } else {
                            checkedCount--;

                            setChecked(position, false);
                        }
                    }
                    //更新选中条数
                    if (checkedCount == digests.size()) {
                        // Reached when the count equals the row total, e.g. checking the third of
                        // 3 rows gives 3 == 3. Both branches set the same IDS_QuanXuan label.
                        selectAllCheckBox.setChecked(true);
                        selectAllText.setText(R.string.IDS_QuanXuan);
                    } else {
                        selectAllCheckBox.setChecked(false);
                        selectAllText.setText(R.string.IDS_QuanXuan);
                    }

                    // Same label format as setAllChecked, so both paths show identical text.
                    String deleteName = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete), checkedCount);
                    deleteButton.setText(deleteName);
                } else {
                    // Shape and draw areas open the detail whether or not edit mode is on.
                    if (position < digests.size()) {
                        openLineDetail(digests.get(position));
                    }
                }
            }
        }

        /**
         * mutate gives this icon its own drawable state, so the color filter leaves other users of
         * the resource untouched. With no image name or no drawable, the ImageView is still
         * returned empty and keeps its slot in the row.
         */
        private View createLineTypeIcon(int lineType) {
            String resIconName = PbLineType.imageNameArray.get(lineType);
            ImageView img = new PbImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            lp.gravity = Gravity.CENTER;
            img.setLayoutParams(lp);
            img.setScaleType(ImageView.ScaleType.CENTER);

            if (resIconName != null) {
                Drawable drawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(resIconName);
                if (drawable != null) {
                    drawable = drawable.mutate();
                    drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    img.setImageDrawable(drawable);
                    img.setBackground(null);
                }
            }
            return img;
        }


        class ViewHolder {
            CheckBox checkBox;
            PbAutoScaleTextView nameText;
            TextView cycleText;
            LinearLayout shapeContainer;
            LinearLayout drawContainer;
        }

        /**
         * Both methods index straight into the held list, so which must be in range: 0 to size-1
         * for remove, 0 to size for insert.
         */
        public void remove(int which) {
            digests.remove(which);
            notifyDataSetChanged();
        }

        public void insert(PbLineDigest lineDigest, int which) {
            digests.add(which, lineDigest);

            notifyDataSetChanged();
        }
    }


}
