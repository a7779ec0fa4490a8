/*
 * Edits the user's self-selected contract groups on one screen with two pages, picked by a radio
 * group: a contract list for the group shown in the tab bar, and a list of all groups. On the
 * contract page rows can be checked, pinned to the top, dragged, deleted, or copied to other
 * groups. On the group page groups can be created, renamed, deleted and reordered. plateId ties
 * the tabs to the contract list, and checkedStates must stay aligned index-for-index with the
 * contract adapter's list. Each change is written through PbNewSelfDataManager and the affected
 * list is then rebuilt from it.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 自选股编辑
 */
public class PbSelfStockEditActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "PbSelfStockEditActivity";

	/**
	 * Intent extra key; when true the screen opens on the current-group page, otherwise on the
	 * all-groups page.
	 */
	public static final String GO_GROUP_CONTRACTS = "go_group_contracts";
	/**
	 * Intent extra key for the group whose contracts are shown first; without it the default self
	 * group is used.
	 */
	public static final String PLATEID = "plateId";

	/**
	 * A result arriving with this request code and RESULT_OK makes the contract list reload.
	 */
	private static int REQUEST_CODE_EDIT = 100;

	private ImageView backButton;

	RadioGroup modeRadioGroup;
	RadioButton currentGroupRadio, allGroupRadio;


	private PbDragSortListView contractListView;
	private DragAdapter contractAdapter;
	private PbDragSortListView groupListView;
	private GroupsAdapter groupsAdapter;

	private TextView deleteText;
	private CheckBox selectAllCheckBox;
	private TextView selectAllText;
	private TextView addToGroupButton;
	private TextView createGroupButton;
	ViewGroup currentGroupLayout, allGroupLayout;
	FrameLayout flipperLayout;

	/**
	 * Number of checked contract rows, shown in the delete label as "Delete(n)"; row checkboxes
	 * change it by one, setSelection overwrites it.
	 */
	private int selectedCount;
	/**
	 * One flag per contract row, at the same index as contractAdapter's list; it is rebuilt by
	 * loadContracts and shifted whenever rows move.
	 */
	private ArrayList<Boolean> checkedStates;
	/**
	 * Group whose contracts are listed and which all contract edits target; tab selection and
	 * refreshGroupTabs can change it.
	 */
	private int plateId = PbSelfGroup.PLATE_ID_DEFAULT_SELF;
	private boolean goGroupContracts;

	/**
	 * Only passes messages to the base class's preHandleMessage; it also runs the delayed guide
	 * popup and is cleared in onDestroy.
	 */
	PbHandler handler = new PbHandler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.getData() == null) {
				return;
			}

			if (preHandleMessage(msg)) {
				return;
			}

		}
	};

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		this.setContentView(R.layout.pb_mystock_edit_activity);
		initData();
		initViews();
		showEditGuide();
	}

	@Override
	protected String getStatisticsTitle() {
		return getString(R.string.IDS_STATISTICS_SELF_EDIT);
	}

	private void showEditGuide() {
		if (null == handler) {
			return;
		}
		// The 300 ms delay gives the back button time to be laid out, so its on-screen rectangle
		// can anchor the guide popup.
		handler.postDelayed(new Runnable() {
			public void run() {
				showPopGuidePopByFunNo(16,
						"pb_guide_self_stock_edit_img");
			}
		}, 300);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
			reloadContracts();
		}
	}

	/**
	 * loadContracts resets every flag to false, and setSelection(0, false) then sets the count and
	 * delete label to zero. Unchecking select-all keeps the header in line with the rows.
	 */
	private void reloadContracts() {
		contractAdapter.setList(loadContracts(plateId));
		setSelection(0, false);
		selectAllCheckBox.setChecked(false);
	}

	private void initData() {
		// mPagerId and mBaseHandler are fields of the base activity; the handler is shared with it
		// for message pre-handling.
		mPagerId = 803001;
		mBaseHandler = handler;
		Intent intent = getIntent();
		if (intent != null) {
			// hasExtra checks keep the field defaults when the caller sends no extras.
			if (intent.hasExtra(PLATEID)) {
				plateId = intent.getIntExtra(PLATEID, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
			}
			if (intent.hasExtra(GO_GROUP_CONTRACTS)) {
				goGroupContracts = intent.getBooleanExtra(GO_GROUP_CONTRACTS, false);
			}
		}
	}

	/**
	 * Returns the non-null contracts of the group and refills checkedStates in step, so both have
	 * the same length. For example, a group list [A, null, B] gives codes [A, B] and flags [false,
	 * false]. A group must exist for plateId because its list is read directly.
	 */
	private ArrayList<PbCodeInfo> loadContracts(int plateId) {

		if (checkedStates == null) {
			checkedStates = new ArrayList<Boolean>();
		}
		checkedStates.clear();

		PbSelfGroup group = PbNewSelfDataManager.getInstance().getSelfGroupByPlateId(plateId);

		ArrayList<PbCodeInfo> codes = new ArrayList<PbCodeInfo>();
		for (PbCodeInfo contract : group.mContractList) {
			if (contract != null) {
				codes.add(contract);
				checkedStates.add(false);
			}
		}

		return codes;
	}

	private void initViews() {
		modeRadioGroup = (RadioGroup) findViewById(R.id.pb_self_mag_rb);
		currentGroupRadio = (RadioButton) findViewById(R.id.pb_self_mag_current_group);
		allGroupRadio = (RadioButton) findViewById(R.id.pb_self_mag_all_group);
		flipperLayout = (FrameLayout) findViewById(R.id.pb_self_mag_flipper);

		modeRadioGroup.setOnCheckedChangeListener(this);

		// 当前组
		currentGroupLayout = (ViewGroup) findViewById(R.id.pb_self_current_group_rl);
		allGroupLayout = (ViewGroup) findViewById(R.id.pb_self_all_group_rl);

		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setOnClickListener(this);

		deleteText = (TextView) findViewById(R.id.btn_pb_mystock_edit_delete);
		// selectedCount is still 0 here, so the label starts as "Delete(0)".
		String strDelete = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete), selectedCount);
		deleteText.setText(strDelete);
		deleteText.setOnClickListener(this);

		addToGroupButton = (TextView) findViewById(R.id.btn_pb_mystock_edit_add_to_group);
		addToGroupButton.setOnClickListener(this);

		selectAllText = (TextView) findViewById(R.id.tv_pb_mystock_edit_checkbox_all);
		selectAllCheckBox = (CheckBox) findViewById(R.id.check_pb_mystock_edit_checkbox_all);

		contractListView = (PbDragSortListView) findViewById(R.id.pb_self_edit_dslvlist);
		contractListView.setDropListener(contractDropListener);
		contractListView.setRemoveListener(contractRemoveListener);

		// Loading here also builds checkedStates, which getView and the select-all handler read.
		contractAdapter = new DragAdapter(this, loadContracts(plateId));
		contractListView.setAdapter(contractAdapter);
		contractListView.setDragEnabled(true);
		contractListView.setClickable(false);

		selectAllCheckBox.setOnClickListener(view -> onSelectAllClick(view));

		groupListView = (PbDragSortListView) findViewById(R.id.pb_self_edit_groups_list);
		groupListView.setDropListener(groupDropListener);
		groupListView.setRemoveListener(groupRemoveListener);

		groupsAdapter = new GroupsAdapter(this, getAllGroups());
		groupListView.setAdapter(groupsAdapter);
		groupListView.setDragEnabled(true);
		groupListView.setClickable(true);

		createGroupButton = (TextView) findViewById(R.id.btn_pb_mystock_edit_create_group);

		createGroupButton.setOnClickListener(view -> onCreateGroupClick(view));

		// Picking the radio button and calling the show method both set visibility and colors for
		// the opening page.
		if (goGroupContracts) {
			currentGroupRadio.setChecked(true);
			showCurrentGroup();
		} else {
			allGroupRadio.setChecked(true);
			showAllGroup();
		}

		// This can replace plateId with the first group's when the requested group is not among
		// the groups.
		refreshGroupTabs();
	}

	/**
	 * Checked selects every row and sets the count to the row count; unchecked clears all.
	 * notifyDataSetChanged redraws the row checkboxes from checkedStates.
	 */
	private void onSelectAllClick(View view) {
		if (((CheckBox) view).isChecked()) {
			setSelection(contractAdapter.getCount(), true);
		} else {
			setSelection(0, false);
		}
		contractAdapter.notifyDataSetChanged();
	}

	private void onCreateGroupClick(View view) {
		addGroup();
	}

	private void refreshGroupTabs() {
		PbTabLayout tabLayout = (PbTabLayout) findViewById(R.id.pb_self_groups_tab_layout);
		// Tabs are rebuilt from scratch each time, and clearing listeners first keeps repeated
		// calls from stacking them.
		tabLayout.removeAllTabs();

		// Selecting a tab switches plateId to that tab's group and reloads its contracts with all
		// checks cleared.
		TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				updateTabStyle(tab.getCustomView(), true);
				PbSelfGroup group = (PbSelfGroup) tab.getTag();
				plateId = group.mPlateId;
				reloadContracts();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				updateTabStyle(tab.getCustomView(), false);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		};

		tabLayout.clearOnTabSelectedListeners();
		tabLayout.addOnTabSelectedListener(onTabSelectedListener);


		ArrayList<PbSelfGroup> allGroups = getAllGroups();

		// Falls back to the first group when plateId matches none, for example after that group
		// was deleted. At least one group must exist, or get(selectedPosition) fails.
		int selectedPosition = 0;
		for (int i = 0; i < allGroups.size(); i++) {
			if (plateId == allGroups.get(i).mPlateId) {
				selectedPosition = i;
				break;
			}
		}

		plateId = allGroups.get(selectedPosition).mPlateId;


		// The listener is attached before the tabs are added, so the selection made while adding
		// can reach it.
		for (int i = 0; i < allGroups.size(); i++) {
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setTag(allGroups.get(i));
			tab.setCustomView(R.layout.pb_self_group_tab_item);

			View customView = tab.getCustomView();

			// A tab whose custom view was not created is never added.
			if (null == customView) {
				continue;
			}

			TextView groupName = (TextView) customView.findViewById(R.id.tab_text);
			groupName.setText(allGroups.get(i).mPlateName);

			// Colors are set directly here because updateTabStyle only runs from the selection
			// listener.
			if(i == selectedPosition){
				tabLayout.addTab(tab,true);
				groupName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
			}else{
				tabLayout.addTab(tab,false);
				groupName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
			}
		}
	}

	/**
	 * Selected tabs show the bottom indicator and color c_1_1; others hide it with INVISIBLE,
	 * which keeps its space, and use c_1_6.
	 */
	private void updateTabStyle(View customView, boolean selected) {
		if (null == customView)
			return;

		TextView groupName = (TextView) customView.findViewById(R.id.tab_text);
		View bottomIndicator = customView.findViewById(R.id.tab_bottom_indicator);

		if (selected) {
			bottomIndicator.setVisibility(View.VISIBLE);
			groupName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
		} else {
			bottomIndicator.setVisibility(View.INVISIBLE);
			groupName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		}
	}

	/**
	 * The UI manager drives group creation. Only the group-change callback matters here, and it
	 * rebuilds both the group list and the tabs.
	 */
	private void addGroup() {
		PbNewSelfUIManager.getInstance().addSelfGroup(this, new PbOnSelfChangeListener() {

			@Override
			public void onSelfGroupChange() {
				refreshGroups();
			}

			@Override
			public void onSelfContractChange() {
			}
		});
	}

	/**
	 * Fetches a fresh group list for the adapter and rebuilds the tabs, which may reassign
	 * plateId.
	 */
	private void refreshGroups() {
		groupsAdapter.setList(getAllGroups());
		refreshGroupTabs();
	}

	private ArrayList<PbSelfGroup> getAllGroups() {
		return PbNewSelfDataManager.getInstance().getAllSelfGroupData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.pb_self_mag_current_group) {
			showCurrentGroup();
		} else if (checkedId == R.id.pb_self_mag_all_group) {
			showAllGroup();
		}
	}

	/**
	 * Shows the contract page, hides the group page, and gives the checked radio color c_21_6 and
	 * the other c_21_9.
	 */
	private void showCurrentGroup() {
		currentGroupLayout.setVisibility(View.VISIBLE);
		allGroupLayout.setVisibility(View.GONE);
		currentGroupRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
		allGroupRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_9"));
	}

	private void showAllGroup() {
		currentGroupLayout.setVisibility(View.GONE);
		allGroupLayout.setVisibility(View.VISIBLE);
		allGroupRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
		currentGroupRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_9"));
	}

	/**
	 * Sets every flag to state and sets selectedCount to position, so callers pass 0 with false or
	 * getCount() with true to keep them consistent. For example, with 5 rows, select-all calls
	 * setSelection(5, true): five true flags and "Delete(5)".
	 */
	private void setSelection(int position, boolean state) {
		for (int i = 0; i < contractAdapter.getCount(); i++) {
			checkedStates.set(i, state);
		}
		selectAllText.setText(R.string.IDS_QuanXuan);
		selectedCount = position;
		String strDelete = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete), selectedCount);
		deleteText.setText(strDelete);
	}

	/**
	 * drag here
	 */
	private PbDragSortListView.DropListener contractDropListener = new PbDragSortListView.DropListener() {

		// Moves one contract from index "from" to "to" and shifts the checked flags the same way,
		// so each flag stays with its contract. The new order is saved for the current plateId.
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				PbCodeInfo item = contractAdapter.getItem(from);
				boolean state = checkedStates.get(from);

				// Example with from=3, to=1: flags[3] takes flags[2], then flags[2] takes
				// flags[1], and flags[1] takes the saved flag from 3.
				if (from > to) {
					for (int i = from; i > to; i--) {
						checkedStates.set(i, checkedStates.get(i - 1));
					}
				} else {
					for (int i = from; i < to; i++) {
						checkedStates.set(i, checkedStates.get(i + 1));
					}
				}

				checkedStates.set(to, state);
				// The adapter's list is the same object saved next, so the removal and insertion
				// must run first.
				contractAdapter.remove(from);
				contractAdapter.insert(item, to);
				PbNewSelfDataManager.getInstance().updateGroupContractList(plateId, contractAdapter.contracts);
			}
		}
	};

	/**
	 * delete here
	 */
	private PbDragSortListView.RemoveListener contractRemoveListener = new PbDragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			// Only the adapter's list changes here; checkedStates and the stored group are left as
			// they are.
			contractAdapter.remove(which);
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Delete and add-to-group both need at least one checked contract; hasSelection shows a
		// prompt and stops otherwise.
		if (id == R.id.btn_pb_mystock_edit_delete) {//删除
			if (!hasSelection()) {
				return;
			}
			showDeleteConfirm();
		} else if (id == R.id.img_public_head_left_back) {//返回
			finish();
		} else if (id == R.id.btn_pb_mystock_edit_add_to_group) {//加到自选组
			if (!hasSelection()) {
				return;
			}
			// The selected contracts and the current plateId are handed to the UI manager. Group
			// changes rebuild the groups, and contract changes reload this group's contracts.
			PbNewSelfUIManager.getInstance().editSelfGroup(this, new PbOnSelfChangeListener() {

				@Override
				public void onSelfGroupChange() {
					refreshGroups();
				}

				@Override
				public void onSelfContractChange() {
					reloadContracts();
				}
			}, getSelectedContracts(), plateId);
		}

	}


	/**
	 * Counts selections by building the selected list; when it is empty, shows a prompt whose OK
	 * button runs the empty onOkClick.
	 */
	private boolean hasSelection() {
		if (getSelectedContracts().size() == 0) {
			new PbAlertDialog(PbSelfStockEditActivity.this).builder().setTitle("提示")
					.setCancelable(true).setMsg("请至少选中一个自选合约").setCanceledOnTouchOutside(true)
					.setPositiveButton(getResources().getString(R.string.IDS_QueDing), view -> onOkClick(view)).show();
			return false;

		}
		return true;
	}

	private static void onOkClick(View v) {

	}

	/**
	 * Walks checkedStates by index and takes the adapter item at the same index, which relies on
	 * both lists having equal length.
	 */
	private ArrayList<PbCodeInfo> getSelectedContracts() {
		ArrayList<PbCodeInfo> codes = new ArrayList<PbCodeInfo>();
		for (int i = 0; i < checkedStates.size(); i++) {
			if (checkedStates.get(i)) {
				codes.add(contractAdapter.getItem(i));
			}
		}
		return codes;
	}

	private void showDeleteConfirm() {

		// Only the positive button acts, through onDeleteConfirm; the negative button runs the
		// empty onCancelClick.
		new PbAlertDialog(PbSelfStockEditActivity.this).builder().setTitle("删除合约？").setMsg("从当前分组中删除合约？")
				.setNegativeButton("", view -> onCancelClick(view))
				.setPositiveButton("", view -> onDeleteConfirm(view)).show();
	}

	private static void onCancelClick(View v) {

	}

	/**
	 * Removes every checked contract from the current group in the data manager. The reload then
	 * rebuilds the rows and resets all checks and the count to zero.
	 */
	private void onDeleteConfirm(View v) {
		PbNewSelfDataManager.getInstance().removeContractInGroup(getSelectedContracts(), plateId);
		reloadContracts();
	}

	/**
	 * Holds the contract list by reference; remove and insert change that same list, which is then
	 * saved through updateGroupContractList.
	 */
	public class DragAdapter extends BaseAdapter {

		/**
		 * Package-private so the drop listener and the pin handler can pass this list to the data
		 * manager.
		 */
		ArrayList<PbCodeInfo> contracts;
		private Context context;

		public DragAdapter(Context context, ArrayList<PbCodeInfo> contracts) {
			this.context = context;
			this.contracts = contracts;
		}

		public void setList(ArrayList<PbCodeInfo> contracts) {
			this.contracts = contracts;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contracts.size();
		}

		@Override
		public PbCodeInfo getItem(int position) {
			return contracts.get(position);
		}

		public void remove(int position) {
			contracts.remove(position);
			notifyDataSetChanged();
		}

		public void insert(PbCodeInfo code, int position) {
			contracts.add(position, code);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so a row's id changes whenever rows move.
			return position;
		}

		class ViewHolder {
			CheckBox checkBox;
			PbAutoScaleTextView nameText;
			PbAutoScaleTextView codeText;
			ImageView topButton;
			ImageView dragHandle;
			View lineView;
		}

		/**
		 * Created on each bind with the row's current position and holder; handles the pin button
		 * and the row checkbox.
		 */
		class ClickListener implements View.OnClickListener {

			private int position;
			private ViewHolder holder;

			public ClickListener(int position, ViewHolder holder) {
				this.position = position;
				this.holder = holder;
			}

			@Override
			public void onClick(View v) {
				if (v == holder.topButton) {

					// Pinning needs a valid position above row 0. For example, at position 2,
					// flags[2] takes flags[1], flags[1] takes flags[0], and flags[0] gets the
					// saved flag; the new order is then saved.
					if (contracts != null && getCount() > position && position != 0) {
						PbCodeInfo code = getItem(position);
						boolean state = checkedStates.get(position);
						for (int i = position; i > 0; i--) {
							checkedStates.set(i, checkedStates.get(i - 1));
						}
						checkedStates.set(0, state);
						contractAdapter.remove(position);
						contractAdapter.insert(code, 0);
						PbNewSelfDataManager.getInstance().updateGroupContractList(plateId, contractAdapter.contracts);
					}


				} else if (v == holder.checkBox) {
					// When the click listener runs, the checkbox already shows its new state, so
					// the count moves by one in that direction. Select-all is checked only when
					// the count equals the row count.
					if (contracts != null) {
						if (position < contracts.size()) {
							if (((CheckBox) v).isChecked()) {
								selectedCount++;
								checkedStates.set(position, true);
							} else {
								selectedCount--;
								checkedStates.set(position, false);
							}
						}

						if (selectedCount == contracts.size()) {
							selectAllCheckBox.setChecked(true);
							selectAllText.setText(R.string.IDS_QuanXuan);
						} else {
							selectAllCheckBox.setChecked(false);
							selectAllText.setText(R.string.IDS_QuanXuan);
						}
						String strDelete = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete), selectedCount);
						deleteText.setText(strDelete);
					}
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ClickListener listener;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pb_mystock_edit_listview_item_drag, null);

				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_pb_mystock_edit_checkbox);
				holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.headEditActivity_text);
				holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_mystock_edit_code);
				holder.topButton = (ImageView) convertView.findViewById(R.id.pb_mystock_edit_zhiding);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				holder.lineView = convertView.findViewById(R.id.line_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			listener = new ClickListener(position, holder);
			PbCodeInfo code = contracts.get(position);
			PbStockRecord data = new PbStockRecord();
			PbHQDataManager.getInstance().getHQData(data, code.MarketID, code.ContractID, code.GroupFlag);
			if (TextUtils.isEmpty(data.ExchContractID) && !TextUtils.isEmpty(code.ExchContractID)) {
				data.ExchContractID = code.ExchContractID;
			}

			String name;
			String contractId;
			// Both branches take the name from ContractName and the code text from field 10 of the
			// record. For the option markets tested here, the name is also split, and when that
			// succeeds its two parts replace the name and code text.
			if (PbDataTools.isStockGZQiQuan(code.MarketID, code.GroupFlag)
					|| PbDataTools.isStockQHQiQuan(code.MarketID, code.GroupFlag)
					|| PbDataTools.isStockQiQuan(code.MarketID)) {
				name = code.ContractName;
				contractId = PbViewTools.getStringByFieldID(data, 10);

				ArrayList<String> contract = new ArrayList<String>();
				if (PbDataTools.separateStringByGouGuorCP(name, contract)) {
					name = contract.get(0);
					contractId = contract.get(1);
				}

			} else {
				name = code.ContractName;
				contractId = PbViewTools.getStringByFieldID(data, 10);
			}

			holder.nameText.setText(name);
			holder.codeText.setText(contractId);
			// 设置复选框状态
			holder.checkBox.setChecked(checkedStates.get(position));

			// 为复选框和置顶按钮添加监听事件
			holder.checkBox.setOnClickListener(listener);
			holder.topButton.setOnClickListener(listener);
			return convertView;
		}
	}





	/**
	 * Holds the group list by reference; the row at index 0 cannot be deleted, renamed or dragged.
	 */
	public class GroupsAdapter extends BaseAdapter {

		ArrayList<PbSelfGroup> groups;
		private Context context;

		public GroupsAdapter(Context context, ArrayList<PbSelfGroup> groups) {
			this.context = context;
			this.groups = groups;
		}

		public void setList(ArrayList<PbSelfGroup> contracts) {
			this.groups = contracts;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public PbSelfGroup getItem(int position) {
			return groups.get(position);
		}

		public void remove(int position) {
			groups.remove(position);
			notifyDataSetChanged();
		}

		public void insert(PbSelfGroup group, int position) {
			groups.add(position, group);
			notifyDataSetChanged();
		}

		/**
		 * Appends the group at the end of the list.
		 */
		public void insert(PbSelfGroup group) {
			groups.add(group);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView deleteButton;
			PbAutoScaleTextView nameText;
			ImageView renameButton;
			ImageView dragHandle;
		}

		/**
		 * Created on each bind with the row's position; the delete button asks for confirmation,
		 * and the rename button opens renaming and refreshes the groups afterwards.
		 */
		class ClickListener implements View.OnClickListener {

			private int position;
			private ViewHolder holder;

			public ClickListener(int position, ViewHolder holder) {
				this.position = position;
				this.holder = holder;
			}

			@Override
			public void onClick(View v) {
				if (v == holder.deleteButton) {
					new PbAlertDialog(PbSelfStockEditActivity.this).builder().setTitle("删除当前分组？").setMsg("删除之后不能恢复")
							.setNegativeButton("", view -> onCancelClick(view))
							.setPositiveButton("", view -> onDeleteConfirmed(view)).show();
				} else if (v == holder.renameButton) {
					PbSelfGroup group = groups.get(position);
					PbNewSelfUIManager.getInstance().renameSelfGroup(PbSelfStockEditActivity.this, group, new PbOnSelfChangeListener() {

						@Override
						public void onSelfGroupChange() {
							refreshGroups();
						}

						@Override
						public void onSelfContractChange() {
						}
					});
				}
			}

			/**
			 * Reads the group at this listener's position when the user confirms, removes it by
			 * its plate id, and rebuilds the groups. If it was the shown group, the tabs fall back
			 * to the first group.
			 */
			private void onDeleteConfirmed(View v) {
				PbSelfGroup group = groups.get(position);
				PbNewSelfDataManager.getInstance().removeSelfGroup(group.mPlateId);
				refreshGroups();
			}

			private static void onCancelClick(View v) {

			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ClickListener listener;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pb_mystock_edit_groups_item_drag, null);

				holder.deleteButton = (ImageView) convertView.findViewById(R.id.pb_mystock_delete_group);
				holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_myself_group_name);
				holder.renameButton = (ImageView) convertView.findViewById(R.id.pb_mystock_rename_group);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			listener = new ClickListener(position, holder);
			PbSelfGroup group = groups.get(position);

			holder.nameText.setText(group.mPlateName);

			holder.deleteButton.setOnClickListener(listener);
			holder.renameButton.setOnClickListener(listener);
			holder.nameText.setOnClickListener(listener);
			// Row 0 hides its delete, rename and drag controls. Recycled views can move between
			// rows, so the else branch must show them again.
			if (position == 0) {
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.renameButton.setVisibility(View.INVISIBLE);
				holder.dragHandle.setVisibility(View.GONE);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.renameButton.setVisibility(View.VISIBLE);
				holder.dragHandle.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}



	/**
	 * Drops to index 0 are ignored, so no group can be placed ahead of the first one. The data
	 * manager reorders the groups, and the whole list is reloaded instead of moving adapter rows.
	 */
	private PbDragSortListView.DropListener groupDropListener = new PbDragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			if (from != to && to >= 1) {
				PbSelfGroup group = groupsAdapter.getItem(from);
				PbNewSelfDataManager.getInstance().reOrderGroup(group, from, to);
				refreshGroups();
			}
		}
	};

	private PbDragSortListView.RemoveListener groupRemoveListener = new PbDragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			// Only the adapter's list changes; the stored groups and tabs are left as they are.
			groupsAdapter.remove(which);
		}
	};

	/**
	 * Returns false without showing anything when the context is not valid or this guide number
	 * was already shown. For 16 it anchors the popup to the back button's visible rectangle with
	 * offsets of 6 dp and -6 dp. For other numbers guidePop stays null, and the result of
	 * setShowed is returned.
	 */
	protected boolean showPopGuidePopByFunNo(int funNo, String strImageName) {
		if (!PbGuideConstants.isValidContext(this)
				|| PbGuideConstants.hasShowed(funNo)) {
			return false;
		}

		PbGuidePop guidePop = null;
		switch (funNo) {
			case 16: {
				if (null != backButton) {
					guidePop = new PbGuidePop(this, strImageName);
					Rect mtagVisibleRect = new Rect();
					backButton.getGlobalVisibleRect(mtagVisibleRect);

					guidePop.showAtViewDownAlignLeft(backButton,
							mtagVisibleRect,
							PbViewTools.dip2px(this, 6),
							-PbViewTools.dip2px(this, 6));
				}
			}
			break;
			default:
				break;
		}

		return PbGuideConstants.setShowed(guidePop, funNo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks drops the delayed guide runnable, so it cannot run after the
		// activity is destroyed.
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
