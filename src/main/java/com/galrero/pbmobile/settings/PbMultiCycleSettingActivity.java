/*
 * Lets the user drag chart cycles into a new order and split them between a default group and a
 * "more" group, saving the split through a PbCycleManager created with "multi". Each onResume
 * rebuilds one list: the common cycles, then a marker bean with viewType -1, then the more cycles.
 * It hands that list to CycleDragAdapter. A drop moves one row, after which the adapter may shift
 * one row across the marker toward DEFAULT_COMMON_COUNT default rows, and the new order is saved
 * at once. Leaving through the back key or the header back button sets RESULT_OK, records that the
 * guide has been seen, and finishes.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbMultiCycleSettingActivity extends PbBaseActivity implements View.OnClickListener {

	private static final String TAG = "PbMultiCycleSettingActivity";
	/**
	 * Target size of the default group, used in the header text and by adjustMoreIndex when it
	 * decides whether to move a row across the marker.
	 */
	private static final int DEFAULT_COMMON_COUNT = 5;

	private ImageView backButton;
	private TextView middleTitle, commonTitle;
	private PbDragSortListView dragListView;
	private CycleDragAdapter adapter;
	/**
	 * Shared with the adapter, which reorders it in place; rows before the viewType -1 marker form
	 * the default group and rows after it form the more group.
	 */
	private ArrayList<PbCycleBean> cycleBeans;
	/**
	 * Set by moveItem; saveCycleSetting writes nothing while it is still false.
	 */
	private boolean changed;

	PbCycleManager cycleManager;

	/**
	 * Starts the screen with the caller's request code; goBack answers with RESULT_OK and an empty
	 * intent.
	 */
	public static void startActForResult(Activity activity, String type, int requestId) {
		Intent intent = new Intent(activity, PbMultiCycleSettingActivity.class);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, requestId);
	}

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_qh_cycle_setting_activity);
		initViews();
		initViewColors();
		// initData reads both cycle lists from this manager, so it has to exist before onResume
		// runs.
		cycleManager = new PbCycleManager("multi");
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		middleTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
		middleTitle.setVisibility(View.VISIBLE);

		StringBuilder titleBuilder = new StringBuilder(getResources().getText(R.string.hqmenu_figure_tab_setting));
		middleTitle.setText(titleBuilder.toString());

		commonTitle = (TextView) findViewById(R.id.tv_cycle_common_title);
		commonTitle.setText(String.format("默认显示（显示%d个）", DEFAULT_COMMON_COUNT));
	}

	private void initViewColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_qh_cycle_setting,
				"c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qh_cycle_setting_head,
				"c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_cycle_common_title,
				"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_commcon_title, "c_4_14");
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Runs on every resume, so returning to the screen replaces the adapter and reloads both
	 * groups from cycleManager. Example: three common and two more cycles give [c0, c1, c2,
	 * marker, m0, m1] with moreIndex 3.
	 */
	private void initData() {
		ArrayList<PbCycleBean> commonCycles = cycleManager.getCommonCycles();
		ArrayList<PbCycleBean> moreCycles = cycleManager.getMoreCycles();
		cycleBeans = new ArrayList<>();
		cycleBeans.addAll(commonCycles);
		// The marker uses viewType -1, which getView draws as the section header and
		// saveCycleSetting skips by its index.
		PbCycleBean moreCycle = new PbCycleBean(-1);
		cycleBeans.add(moreCycle);// 添加一个标记标识
		cycleBeans.addAll(moreCycles);

		int commonCount = commonCycles.size();
		adapter = new CycleDragAdapter(this, cycleBeans, commonCount);
		// The flag defaults to false, so the guide image shows until goBack stores
		// true on leaving.
		boolean showGuide = PbPreferenceEngine.getInstance().getBoolean("hq_detail_guide",
				"pb_detail_drawer_multi_setting_show_cycle_new", false);
		adapter.setShowGuide(showGuide);
		dragListView = (PbDragSortListView) findViewById(R.id.dslv_cycle);
		dragListView.setAdapter(adapter);
		// Drops go to dropListener, which refuses to pick up the marker row itself.
		dragListView.setDragEnabled(true);
		dragListView.setDropListener(dropListener);
		dragListView.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_public_head_left_back) {
			goBack();
		}
	}

	/**
	 * Writes indices 0 to moreIndex-1 as the default group and moreIndex+1 to the end as the more
	 * group, each as comma-joined viewType values with the trailing comma removed. The marker
	 * index is skipped. Example: viewTypes [1, 2, 3, -1, 4] with moreIndex 3 save "1,2,3" and "4".
	 * Because reorder calls this after every drop, goBack has nothing left to write.
	 */
	private void saveCycleSetting() {
		if (adapter != null) {
			if (!changed) {
				return;
			}

			{
				StringBuilder commonBuilder = new StringBuilder();
				for (int i = 0; i < adapter.moreIndex; i++) {
					PbCycleBean cycleBean = adapter.getCycle(i);
					commonBuilder.append(cycleBean.viewType).append(",");
				}
				if (commonBuilder.length() > 0) {
					commonBuilder.deleteCharAt(commonBuilder.length() - 1);
				}

				StringBuilder moreBuilder = new StringBuilder();
				for (int i = adapter.moreIndex + 1; i < adapter.getCount(); i++) {
					PbCycleBean cycleBean = adapter.getCycle(i);
					moreBuilder.append(cycleBean.viewType).append(",");
				}
				if (moreBuilder.length() > 0) {
					moreBuilder.deleteCharAt(moreBuilder.length() - 1);
				}

				cycleManager.saveMultiCommonCycleSetting(commonBuilder.toString());
				cycleManager.saveMultiMoreCycleSetting(moreBuilder.toString());
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Storing true here makes the next initData pass a true flag to the adapter, which hides the
	 * guide image.
	 */
	private boolean goBack() {
		Intent backIntent = new Intent();
		setResult(RESULT_OK, backIntent);
		PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide",
				"pb_detail_drawer_multi_setting_show_cycle_new", true);
		finish();
		return true;
	}

	/**
	 * 重新排序
	 */
	private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Drops that leave the row in place and drags that start on the marker row are
			// ignored, so the marker only shifts when other rows cross it.
			if (from != to && adapter != null) {
				if (from == adapter.moreIndex)// 不允许对中间标签进行操作
					return;
				adapter.reorder(from, to);
			}
		}

	};

	/**
	 * Wraps the activity's cycle list and tracks the marker position in moreIndex. It sets the
	 * activity's changed flag and calls its saveCycleSetting.
	 */
	class CycleDragAdapter extends BaseAdapter {

		private static final String TAG = "CycleDragAdapter";

		private Context context;
		/**
		 * Index of the marker row, which equals the size of the default group. It is resynced by
		 * syncMoreIndex after each move and reassigned by getView when it draws the marker.
		 */
		public int moreIndex;
		ArrayList<PbCycleBean> cycles;
		private boolean showGuide;

		public CycleDragAdapter(Context context, ArrayList<PbCycleBean> cycles, int commonCount) {
			this.context = context;
			this.cycles = cycles;
			this.moreIndex = commonCount;
		}

		@Override
		public int getCount() {
			return cycles.size();
		}

		public PbCycleBean getCycle(int index) {
			return cycles.get(index);
		}

		@Override
		public Object getItem(int position) {
			return getCycle(position);
		}

		/**
		 * Returns the index of the first cycle that PbCycleBean.isQHTrendView accepts, or 0 when
		 * none matches, so clampMoreIndex then acts as if row 0 held the trend view.
		 */
		public int findQhTrendIndex() {
			int index = 0;
			if (cycles != null) {
				for (int i = 0; i < cycles.size(); i++) {
					PbCycleBean cycle = cycles.get(i);
					if (cycle != null && PbCycleBean.isQHTrendView(cycle.viewType)) {
						index = i;
						break;
					}
				}
			}
			return index;
		}

		/**
		 * Re-derives moreIndex after a move has shifted the marker. The loop does not break, so
		 * the last viewType -1 bean found sets it.
		 */
		private void syncMoreIndex() {
			if (cycles != null) {
				for (int i = 0; i < cycles.size(); i++) {
					PbCycleBean cycle = cycles.get(i);
					if (cycle != null && cycle.viewType == -1) {
						moreIndex = i;
					}
				}
			}
		}

		/**
		 * Removes the row at from and reinserts it at to, an index into the shortened list.
		 * Example: moving 0 to 7 in [a0..a4, M, m0, m1, m2] gives [a1..a4, M, m0, m1, a0, m2],
		 * with the marker now at 4.
		 */
		private void moveItem(int from, int to) {
			PbLog.d(TAG, "moveTo [" + from + "," + to + "] start---->\n");
			logCycles();

			PbCycleBean temp = cycles.get(from);
			cycles.remove(from);
			cycles.add(to, temp);

			logCycles();
			PbLog.d(TAG, "end---->\n\n");

			syncMoreIndex();
			changed = true;
		}

		private void logCycles() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cycles.size(); i++) {
				PbCycleBean pbCycleBean = cycles.get(i);
				sb.append(pbCycleBean.viewTypeString + ",");
			}
			PbLog.d(TAG, sb.toString());
		}

		/**
		 * The dragged move and the marker correction both finish before the list view is refreshed
		 * and before saveCycleSetting reads moreIndex, so the stored groups match what is shown.
		 */
		public void reorder(int from, int to) {
			moveItem(from, to);
			adjustMoreIndex();
			notifyDataSetChanged();
			saveCycleSetting();
		}

		private void adjustMoreIndex() {
			// Each call moves at most one row across the marker. Below DEFAULT_COMMON_COUNT, the
			// first more row is lifted above the marker. Continuing the moveItem example,
			// moveItem(5, 4) turns [a1..a4, M, m0, ...] into [a1..a4, m0, M, ...], putting the
			// marker back at 5.
			if (moreIndex < DEFAULT_COMMON_COUNT) {
				// 最多显示项目，只能是dragTo的下一个
				moveItem(moreIndex + 1, moreIndex);
			} else if (moreIndex > DEFAULT_COMMON_COUNT) {
				clampMoreIndex();
			}
		}

		/**
		 * Pushes one default row below the marker while keeping the trend view in the default
		 * group. Normally the row just above the marker moves down, but if that row is the trend
		 * view, the row above it moves instead. When the trend view already sits after the marker,
		 * nothing moves.
		 */
		private void clampMoreIndex() {
			int index = findQhTrendIndex();
			// Example: common rows a0..a4, b, T (trend at 6), marker at 7. moveItem(5, 7) removes
			// b, which moves the marker to 6, and reinserts b at 7, directly after the marker.
			if (index == (moreIndex - 1)) {
				// moreIndex 紧贴分时
				moveItem(index - 1, moreIndex);
			} else if (index < (moreIndex - 1)) {
				// Example: marker at 6 and trend view at 2. moveItem(5, 6) removes row 5, which
				// shifts the marker to 5, and reinserts that row at 6, just below the marker.
				moveItem(moreIndex - 1, moreIndex);
			}
		}

		public boolean getShowGuide() {
			return showGuide;
		}

		public void setShowGuide(boolean showGuide) {
			this.showGuide = showGuide;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, so both branches set the handle
		 * visibility, text, text color and background, and the guide image is set either way.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PbCycleBean cycleBean = getCycle(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pb_qh_multi_cycle_setting_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_cycle_name);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				holder.divider = convertView.findViewById(R.id.line_down);
				holder.guideImage = (ImageView) convertView.findViewById(R.id.iv_guide_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 更多显示
			if (cycleBean.viewType == -1) {
				holder.dragHandle.setVisibility(View.GONE);
				holder.nameView.setText("更多显示");
				holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
				// Drawing the marker also reassigns moreIndex, keeping it in step with the list on
				// each redraw.
				moreIndex = position;
			} else {
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.nameView.setText(cycleBean.viewTypeString);
				holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
			}
			holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));

			// The guide image goes on the row just below the marker, the first more cycle, and
			// only while the stored flag is false.
			if (!showGuide && position == moreIndex + 1) {
				holder.guideImage.setVisibility(View.VISIBLE);
				holder.guideImage.setImageResource(R.drawable.pb_guide_hide_cycle);
			} else {
				holder.guideImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so once rows move an id names a slot rather than a cycle.
			return position;
		}

		class ViewHolder {
			TextView nameView;
			ImageView dragHandle;
			View divider;
			ImageView guideImage;
		}
	}

}
