/*
 * Lets the user choose which title headers are shown, and in what order, using a drag-sort list
 * that a separator row splits into chosen headers above and addable ones below. initData asks the
 * subclass, through loadTitleData, to fill the two protected lists. It then builds one list of the
 * non-fixed current headers, the separator and every header from the full list not already in use,
 * and hands it to DragAdapter with the separator's index. Drops, add taps and delete taps all move
 * rows across the separator and keep mSepIndex equal to its position. On pause, saveEdit passes
 * the checked rows to the subclass's saveTitleSetting on a worker thread, guarded by isSaved so it
 * runs at most once per resume.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public abstract class PbBaseTitleSettingFragment extends PbBaseFragment
{
    private View rootView;
    private ListView titleListView;
    private PbDragSortListView dragListView;
    private DragAdapter dragAdapter;

    protected ArrayList<PbMyTitleSetting> mMyTitleSettingArray; //我的画面
    protected ArrayList<PbMyTitleSetting> mMyTitleSettingArray_DZ_ALL; //定制的所有类型

    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Holds the non-fixed current headers; only its size is read, as the separator's starting
     * index.
     */
    private ArrayList<PbMyTitleSetting> checkedTitleSettings;
    /**
     * Backing list shared by reference with DragAdapter, so every adapter remove or insert changes
     * this list directly.
     */
    private ArrayList<PbMyTitleSetting> dragItems;

    /**
     * Cleared by initData and onResume and set by saveEdit; while it is true, further saveEdit
     * calls do nothing.
     */
    public boolean isSaved = false;

    /**
     * Name of the separator row; the drop listener recognizes the separator by this name, while
     * getView and saveEdit recognize it by its empty id.
     */
    private static String addHeaderLabel = "可添加抬头";

    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity)
                .inflate(R.layout.pb_my_title_setting_qh, null);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_list_up, "c_4_14");

        return rootView;
    }

    @Override
    public void initData()
    {
        isSaved = false;

        // Must fill mMyTitleSettingArray and mMyTitleSettingArray_DZ_ALL, since both are iterated
        // just below and a null list would throw.
        loadTitleData();

        checkedTitleSettings = new ArrayList<>();
        dragItems = new ArrayList<>();

        //当前已选的抬头
        for(int i=0;i<mMyTitleSettingArray.size();i++)
        {
            PbMyTitleSetting setting = mMyTitleSettingArray.get(i);
            // Fixed headers are left out of the drag list, so they can't be moved or unchosen, and
            // they are not in what saveEdit passes on.
            if(!setting.isFixed)
            {
                checkedTitleSettings.add(setting);
                dragItems.add(setting);
            }
        }

        //添加"可添加抬头"分隔项
        PbMyTitleSetting setting = new PbMyTitleSetting();
        setting.name = addHeaderLabel;
        // The empty id marks the separator: getView hides its icons and saveEdit skips it.
        setting.id = "";
        dragItems.add(setting);

        //未使用的抬头添加到分隔项之后
        for (int i = 0; i < mMyTitleSettingArray_DZ_ALL.size(); i++) {
            PbMyTitleSetting titleSetting = mMyTitleSettingArray_DZ_ALL.get(i);
            // A header counts as in use only when both its id and subID match an entry of the
            // current list.
            boolean isNoIn = true;
            for(int j=0;j<mMyTitleSettingArray.size();j++)
            {
                if (mMyTitleSettingArray.get(j).id.equals(titleSetting.id))
                {
                    if (mMyTitleSettingArray.get(j).subID.equals(titleSetting.subID))
                    {
                        isNoIn = false;
                        break;
                    }
                }
            }
            if(isNoIn)
            {
                // Unused headers go below the separator unchecked, so getView gives them an add
                // icon instead of a delete icon.
                titleSetting.isChecked = false;
                dragItems.add(titleSetting);
            }
        }

        initDragList();
    }

    /**
     * Receives the source and target positions of a drag; the item is removed at from and then
     * reinserted at to in the shortened list.
     */
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {

            if (from == to)
                return;

            PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);
            // The separator row itself can't be moved.
            if (item.name.equals(addHeaderLabel)) {
                return;
            }

            // A checked header dropped at or past the separator becomes unchosen. mSepIndex - 1 <=
            // 2 means three or fewer headers are chosen, so the move is refused to keep at least
            // three.
            if (to >= dragAdapter.mSepIndex
                    && item.isChecked == true) {
                if (dragAdapter.mSepIndex - 1 <= 2) {
                    Toast.makeText(mActivity, "请至少保留三个抬头！",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                item.isChecked = false;
                dragAdapter.mSepIndex--;
            } else if (to <= dragAdapter.mSepIndex
                    && item.isChecked == false) {

                // An unchecked header dropped at or above the separator becomes chosen, and the
                // separator shifts down by one.
                item.isChecked = true;
                dragAdapter.mSepIndex++;
            } else if (from == dragAdapter.mSepIndex) {
                return;
            }

            // With [A,B,C,D,sep,E] and mSepIndex 4, dragging D from 3 to 5 unchecks it and sets
            // mSepIndex to 3. Removing D gives [A,B,C,sep,E], and inserting it at 5 gives
            // [A,B,C,sep,E,D], with the separator at index 3.
            dragAdapter.remove(from);
            dragAdapter.insert(item, to);
        }

    };


    /**
     * Removes the row at the given position from the shared backing list.
     */
    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            dragAdapter.remove(which);
        }
    };

    private void initDragList()
    {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);

        // The separator sits right after the non-fixed current headers, so their count is its
        // index; with four of them, rows 0-3 are chosen, the separator is row 4 and mSepIndex
        // starts at 4.
        dragAdapter = new DragAdapter(mActivity, dragItems, checkedTitleSettings.size());
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    public void saveEdit()
    {
        if(!isSaved) {
            // The list is collected and saved off the main thread, so the subclass's
            // saveTitleSetting runs on this worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PbMyTitleSetting> newSettingListTemp = new ArrayList<>();
                    for (int i = 0; i < dragAdapter.getCount(); i++) {
                        PbMyTitleSetting groupSortItem = (PbMyTitleSetting) dragAdapter.getItem(i);
                        // Keeps the checked rows in their on-screen order; the empty-id test
                        // leaves out the separator.
                        if (groupSortItem.isChecked == true && !groupSortItem.id.isEmpty())
                            newSettingListTemp.add(groupSortItem);
                    }
                    saveTitleSetting(newSettingListTemp);
                }
            }).start();
            // The flag is set at once, before the worker finishes, so an immediate second call is
            // ignored.
            isSaved = true;
        }
    }

    //---------------------------- life circle ------------------------------//
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Each time the fragment is shown again, the list is rebuilt from freshly loaded data.
        if(!hidden)
        {
            initData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves when leaving the screen unless a save has already run since the last resume.
        if(!isSaved)
        {
            saveEdit();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-arms saving so the next pause writes the list again.
        isSaved = false;
    }

    /**
     * Renders the shared list and tracks mSepIndex, the separator's position, which also equals
     * the number of chosen rows above it.
     */
    public class DragAdapter extends BaseAdapter {

        ArrayList<PbMyTitleSetting> items;
        private Context context;

        public int mSepIndex;

        public DragAdapter(Context context,
                           ArrayList<PbMyTitleSetting> items,
                           int sepIndex)
        {
            this.context = context;
            this.items = items;
            this.mSepIndex = sepIndex;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void remove(int which) {
            // Removes by index from the shared list, then redraws.
            items.remove(which);
            notifyDataSetChanged();
        }

        public void insert(PbMyTitleSetting item, int to) {
            // An index past the end throws inside add and is caught here, leaving the item out of
            // the list and the view not refreshed.
            try {
                items.add(to, item);
                notifyDataSetChanged();
            }
            catch(Exception e)
            {
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);

            // Rows are recycled: child views are looked up once and cached in the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.headEditActivity_text);
                holder.deleteView = (ImageView) convertView
                        .findViewById(R.id.click_delete);
                holder.dragView = (ImageView) convertView
                        .findViewById(R.id.drag_handle);
                holder.addView = (ImageView) convertView
                        .findViewById(R.id.click_add);
                holder.lineView = convertView.findViewById(R.id.line_down);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(item.name);
            // An empty id marks the separator, which gets no icons and a different theme text
            // color.
            if(item.id.isEmpty())
            {
                holder.deleteView.setVisibility(View.GONE);
                holder.dragView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
                holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            }
            else {
                // Chosen rows show delete and drag handles; addable rows show add and drag
                // handles.
                if (item.isChecked) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.dragView.setVisibility(View.VISIBLE);
                    holder.addView.setVisibility(View.GONE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                    holder.dragView.setVisibility(View.VISIBLE);
                    holder.addView.setVisibility(View.VISIBLE);
                }
                holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }

            // Listeners are rebuilt on every bind because a recycled row may now stand for a
            // different position.
            holder.addView.setOnClickListener(new AddClickListener(position, holder));
            holder.deleteView.setOnClickListener(new AddClickListener(position, holder));

            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));

            return convertView;
        }

        /**
         * Serves both the add and delete icons of one row, telling them apart by which cached view
         * was tapped.
         */
        class AddClickListener implements View.OnClickListener {

            private int position;
            private ViewHolder holder;

            public AddClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {

                // Moves the tapped row to the separator's index, just above it, and shifts the
                // separator down. With [A,B,C,sep,E,F] and mSepIndex 3, tapping add on F at 5
                // gives [A,B,C,F,sep,E] and mSepIndex 4.
                if (v == holder.addView) {
                    if (items != null) {
                        int len = getCount();
                        if (position < len) {
                            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);

                            item.isChecked = true;
                            dragAdapter.remove(position);
                            dragAdapter.insert(item, mSepIndex);
                            mSepIndex++;
                        }
                    }
                } else if (v == holder.deleteView) {

                    // Refused when three or fewer headers are chosen, the same limit the drop
                    // listener uses.
                    if (mSepIndex - 1 < 3) {
                        Toast.makeText(mActivity, "请至少保留三个抬头！",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (items != null) {
                        int len = getCount();
                        if (position < len) {
                            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                            item.isChecked = false;
                            dragAdapter.remove(position);
                            mSepIndex--;
                            // After the decrement the separator sits at mSepIndex, so mSepIndex +
                            // 1 puts the row first below it. With [A,B,C,D,sep,E] and mSepIndex 4,
                            // deleting B gives [A,C,D,sep,B,E] and mSepIndex 3.
                            dragAdapter.insert(item, mSepIndex + 1);
                        }
                    }
                }
            }

        }

        class ViewHolder {
            TextView titleView;
            View lineView;
            ImageView addView;
            ImageView deleteView;
            ImageView dragView;
        }

    }

    PbHandler handler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {

            int reservId;
            int functionNo;
            int message;

            Bundle bnd = msg.getData();
            if (bnd == null) {
                return;
            }
            if (preHandleMessage(msg) == false) {
                return;
            }

            reservId = bnd.getInt("reservId");
            functionNo = bnd.getInt("functionNO");
            JSONObject jData = (JSONObject) bnd.getSerializable("jData");
            message = msg.what;
        }
    };

    //抽象方法
    protected abstract void loadTitleData();

    /**
     * Receives the chosen headers in display order, called from a background thread; fixed headers
     * and the separator are not included.
     */
    protected abstract void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray);
}
