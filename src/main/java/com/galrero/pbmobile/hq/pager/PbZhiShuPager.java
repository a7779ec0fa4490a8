/*
 * Shows a page of index quotes in four sections (上证, 深证, 港指期货 and 全球), each with six tiles, and
 * opens detail screens from it. initData inflates the layout. It loads the four code lists from
 * PbStockConfigBean into one combined list, wires click listeners on section headers and tiles,
 * applies theme colours and adds the root view to the pager's content frame. updateView fills each
 * tile's name, price and change fields from PbHQDataManager, pairing tile position k with list
 * position k. A header click sends UI command 801107 with a KEY of 1 to 4; a tile click passes the
 * tile's name through the selectedName field to openSelectedStock, which finds the matching code
 * and sends command 801001.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMyListener;
import com.galrero.pbmobile.customui.PbPullToRefreshLayout;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * The pager is its own click listener for headers and tiles. initData must run before updateView
 * or onClick, since both read the views and lists it creates.
 */
public class PbZhiShuPager extends PbBasePager implements View.OnClickListener {

	// 标签页序号
	public static final int SHANGZ = 1;
	public static final int SHENGZ = 2;
	public static final int GUZHI = 3;
	public static final int QUANQ = 4;
	public static final int HANGYE = 5;
	public static final int DIQU = 6;
	public static final int GAILIAN = 7;
	@SuppressWarnings("unused")
	public static final int GEGUPAIXU = 8;
	
	// 二级标签子项替换ID
		public static final int VIEW_ONE = 1;
		public static final int VIEW_TWO = 2;
		public static final int VIEW_THREE = 3;
		public static final int VIEW_FOUR = 4;
		public static final int VIEW_FIVE = 5;
		public static final int VIEW_SIX = 6;
	
	private Context context;
	private View rootView;
	
	/**
	 * selectedItem and selectedName carry the tapped tile from onClick into openSelectedStock;
	 * selectedName is the text of the tile's tv_name view and is compared with
	 * PbCodeInfo.ContractName.
	 */
	private View selectedItem;
	private String selectedName;
	/** 页码 **/
	private int pageIndex = 1;
	private PbGuPiaoFragment fragment;
	
		// 各分类标题栏
		private RelativeLayout tv_shangz;
		private RelativeLayout tv_shenz;
		private RelativeLayout tv_guzhi;
		private RelativeLayout tv_quanqiu;
		// 各标签
		private View incl_shangz;
		private View incl_shenz;
		private View incl_quanqiu;
		private View incl_guzhi;
		
		private ImageView iv_shangzhi;
		private ImageView iv_shenzhi;
		private ImageView iv_guzhi;
		private ImageView iv_quanqiu;
		
		//所有证指代码
		private ArrayList<PbCodeInfo> mCodes = null;
		/**
		 * Per-section code lists from PbStockConfigBean. updateView shows entry k of a list on
		 * tile k of the matching section, and mCodes holds all four lists joined in this order for
		 * lookup by name.
		 */
		private ArrayList<PbCodeInfo> shangzCodes; //上证指数
		private ArrayList<PbCodeInfo> shenzCodes; //深证指数
		private ArrayList<PbCodeInfo> gzcodes; //港指期货
		private ArrayList<PbCodeInfo> qqCodes; //全球指数
		
		/**
		 * Tile views of each section, six per list, in the same order as their code lists; onClick
		 * picks a tile by a fixed index from 0 to 5.
		 */
		private ArrayList<View> incl_shangz_items;
		private ArrayList<View> incl_shenz_items;
		private ArrayList<View> incl_quanqiu_items;
		private ArrayList<View> incl_guzhi_items;
		
		/**
		 * Each of these lists holds only the one section container found in initItemViews; the
		 * tile lookups loop over it to pull the six children by id.
		 */
		private ArrayList<View> incl_shangz_last;
		private ArrayList<View> incl_shenz_last;
		private ArrayList<View> incl_guzhi_last;
		private ArrayList<View> incl_quanqiu_last;

	/**
	 * Only stores the activity and the owning fragment; views and code lists are built later in
	 * initData.
	 */
	public PbZhiShuPager(Activity activity, PbGuPiaoFragment fragment) {
		super(activity);
		context = activity;
		this.fragment = fragment;
	}

	/**
	 * Order matters here: code lists are loaded before tiles are wired, and rootView is added to
	 * mflContent only after all views, listeners and colours are set.
	 */
	@Override
	public void initData() {
		rootView = View.inflate(mActivity, R.layout.pb_hq_gupiao_guzhi_pager,
				null);
		// Records 611 on the fragment as its current pager value.
		fragment.mCurrentPager = 611;
		// 模块2级标签子项
		tv_shangz = (RelativeLayout) rootView.findViewById(R.id.rl_shangz);
		tv_shenz = (RelativeLayout) rootView.findViewById(R.id.rl_shenz);
		tv_guzhi = (RelativeLayout) rootView.findViewById(R.id.rl_guzhi);
		tv_quanqiu = (RelativeLayout) rootView
				.findViewById(R.id.rl_quanqiu);
		// 各标签
		tv_shangz.setOnClickListener(this);
		tv_shenz.setOnClickListener(this);
		tv_guzhi.setOnClickListener(this);
		tv_quanqiu.setOnClickListener(this);

		// mCodes is kept between initData calls and loadCodeLists appends to it each time.
		// Repeated entries come after the first copies, and openSelectedStock takes the earliest
		// usable match, so they do not change which code is opened.
		if (mCodes == null) {
			mCodes = new ArrayList<PbCodeInfo>();
		}

		// 下拉刷新
		PbPullToRefreshLayout ptrl = ((PbPullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view));
		// Pull-to-refresh events go to a new PbMyListener rather than to this pager.
		ptrl.setOnRefreshListener(new PbMyListener());
		loadCodeLists();
		
		initItemViews();
		
		applyThemeColors();

		mflContent.addView(rootView);
	}
	
	/**
	 * Sets colours by colour ID on the refresh container, the four header titles, the four section
	 * backgrounds and the 28 divider lines. onThemeChanged runs this again, so a theme switch
	 * recolours the same views.
	 */
	private void applyThemeColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.refresh_view, "c_4_3");
		
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_shangz, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_shenz, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_gzqh, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qqzs, "c_1_6");
		
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.incl_shangz, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.incl_shenz, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.incl_guzhi, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.incl_quanqiu, "c_4_1");
		
		// Each section has four horizontal and three vertical divider lines, all given colour
		// c_4_12.
		int[] lineIds = { 
				R.id.line_h_1_shangz, R.id.line_h_2_shangz, R.id.line_h_3_shangz, R.id.line_h_4_shangz,
				R.id.line_v_1_shangz, R.id.line_v_2_shangz, R.id.line_v_3_shangz, 
				R.id.line_h_1_shenz, R.id.line_h_2_shenz, R.id.line_h_3_shenz, R.id.line_h_4_shenz,
				R.id.line_v_1_shenz, R.id.line_v_2_shenz, R.id.line_v_3_shenz,
				R.id.line_h_1_guzhi, R.id.line_h_2_guzhi, R.id.line_h_3_guzhi, R.id.line_h_4_guzhi,
				R.id.line_v_1_guzhi, R.id.line_v_2_guzhi, R.id.line_v_3_guzhi,
				R.id.line_h_1_quanqiu, R.id.line_h_2_quanqiu, R.id.line_h_3_quanqiu, R.id.line_h_4_quanqiu,
				R.id.line_v_1_quanqiu, R.id.line_v_2_quanqiu, R.id.line_v_3_quanqiu,
		};
		
		for (int resId: lineIds) {
			PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, resId, "c_4_12");
		}
	}
	
	/**
	 * Fetches the four lists only while at least one is still null, so later calls reuse the lists
	 * already held.
	 */
	private void loadCodeLists() {
        if (shangzCodes == null || shenzCodes == null
                || gzcodes == null || qqCodes == null) {
            shangzCodes = PbStockConfigBean
                    .getInstance().getGZZhiSZArray();// 上证指数
            shenzCodes = PbStockConfigBean
                    .getInstance().getGNZhiShengZArray();// 深证指数
            gzcodes = PbStockConfigBean.getInstance()
                    .getGNZhiGZQHArray();// 港指期货
            qqCodes = PbStockConfigBean.getInstance().getGuZhiQQArray();// 全球指数
        }

        // Appends only when all four lists exist. If any getter returned null on the first call,
        // mCodes stays empty and openSelectedStock finds nothing.
        if (mCodes != null && shangzCodes != null
                && shenzCodes != null && gzcodes != null && qqCodes != null) {
            mCodes.addAll(shangzCodes);
            mCodes.addAll(shenzCodes);
            mCodes.addAll(gzcodes);
            mCodes.addAll(qqCodes);
        }
    }
	
	/**
	 * Finds the four section containers and the six tiles in each by id, and makes this pager the
	 * click listener for both.
	 */
	private void initItemViews() {
		// 股指期货界面设置
		incl_shangz = rootView.findViewById(R.id.incl_shangz);
		incl_shenz = rootView.findViewById(R.id.incl_shenz);
		incl_guzhi = rootView.findViewById(R.id.incl_guzhi);
		incl_quanqiu = rootView.findViewById(R.id.incl_quanqiu);

		incl_shangz_last = new ArrayList<View>();
		incl_shenz_last = new ArrayList<View>();
		incl_guzhi_last = new ArrayList<View>();
		incl_quanqiu_last = new ArrayList<View>();
		
		incl_shangz_last.add(incl_shangz);
		incl_shenz_last.add(incl_shenz);
		incl_guzhi_last.add(incl_guzhi);
		incl_quanqiu_last.add(incl_quanqiu);
		
		// 触发点击items
		incl_shangz.setOnClickListener(this);
		incl_shenz.setOnClickListener(this);
		incl_guzhi.setOnClickListener(this);
		incl_quanqiu.setOnClickListener(this);
		
		// 上证指数六个
		incl_shangz_items = new ArrayList<View>();
		// Tile ids differ per section (incld_one, incld_shenzhenone, incld_oneb, incld_onec and so
		// on), which is how onClick tells the sections apart.
		for (View temp : incl_shangz_last) {
			incl_shangz_items.add(temp.findViewById(R.id.incld_one));
			incl_shangz_items.add(temp.findViewById(R.id.incld_two));
			incl_shangz_items.add(temp.findViewById(R.id.incld_three));
			incl_shangz_items.add(temp.findViewById(R.id.incld_four));
			incl_shangz_items.add(temp.findViewById(R.id.incld_five));
			incl_shangz_items.add(temp.findViewById(R.id.incld_six));
		}
		
		for (View temp : incl_shangz_items) {
			temp.setOnClickListener(this);
		}
		//深证指数
		incl_shenz_items = new ArrayList<View>();
		for (View temp : incl_shenz_last) {
			incl_shenz_items.add(temp.findViewById(R.id.incld_shenzhenone));
			incl_shenz_items.add(temp.findViewById(R.id.incld_shenzhentwo));
			incl_shenz_items.add(temp.findViewById(R.id.incld_shenzhenthree));
			incl_shenz_items.add(temp.findViewById(R.id.incld_shenzhenfour));
			incl_shenz_items.add(temp.findViewById(R.id.incld_shenzhenfive));
			incl_shenz_items.add(temp.findViewById(R.id.incld_shenzhensix));
		}
		
		for (View temp : incl_shenz_items) {
			temp.setOnClickListener(this);
		}
		
		incl_guzhi_items = new ArrayList<View>();
		for (View temp : incl_guzhi_last) {
			incl_guzhi_items.add(temp.findViewById(R.id.incld_oneb));
			incl_guzhi_items.add(temp.findViewById(R.id.incld_twob));
			incl_guzhi_items.add(temp.findViewById(R.id.incld_threeb));
			incl_guzhi_items.add(temp.findViewById(R.id.incld_fourb));
			incl_guzhi_items.add(temp.findViewById(R.id.incld_fiveb));
			incl_guzhi_items.add(temp.findViewById(R.id.incld_sixb));
		}
		
		for (View temp : incl_guzhi_items) {
			temp.setOnClickListener(this);
		}
		
		incl_quanqiu_items = new ArrayList<View>();
		for (View temp : incl_quanqiu_last) {
			incl_quanqiu_items.add(temp.findViewById(R.id.incld_onec));
			incl_quanqiu_items.add(temp.findViewById(R.id.incld_twoc));
			incl_quanqiu_items.add(temp.findViewById(R.id.incld_threec));
			incl_quanqiu_items.add(temp.findViewById(R.id.incld_fourc));
			incl_quanqiu_items.add(temp.findViewById(R.id.incld_fivec));
			incl_quanqiu_items.add(temp.findViewById(R.id.incld_sixc));
		}
		
		for (View temp : incl_quanqiu_items) {
			temp.setOnClickListener(this);
		}
	}

	/**
	 * Routes clicks by view id. The four headers send command 801107 with the section number under
	 * KEY in the STOCKBUNDLE bundle: 1 for 上证, 2 for 深证, 3 for 港指期货, 4 for 全球. Each tile stores
	 * its position and name and then calls openSelectedStock.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bdlBundle = new Bundle();
		// The bundle is attached before any KEY is set; each header branch attaches it again after
		// adding KEY.
		intent.putExtra("STOCKBUNDLE", bdlBundle);
		int id = v.getId();
		if (id == R.id.rl_shenz) {
			bdlBundle.putInt("KEY", 2);
			intent.putExtra("STOCKBUNDLE", bdlBundle);
			PbUICommand uiCommandb = new PbUICommand(
					801107,
					mActivity, intent, false);
			PbUIManager.getInstance().execUICommand(uiCommandb);
		} else if (id == R.id.rl_guzhi) {
			bdlBundle.putInt("KEY", 3);
			intent.putExtra("STOCKBUNDLE", bdlBundle);
			PbUICommand uiCommandc = new PbUICommand(
					801107,
					mActivity, intent, false);
			PbUIManager.getInstance().execUICommand(uiCommandc);
		} else if (id == R.id.rl_quanqiu) {
			bdlBundle.putInt("KEY", 4);
			intent.putExtra("STOCKBUNDLE", bdlBundle);
			PbUICommand uiCommandd = new PbUICommand(
					801107,
					mActivity, intent, false);
			PbUIManager.getInstance().execUICommand(uiCommandd);
		} else if (id == R.id.rl_shangz) {
            bdlBundle.putInt("KEY", 1);
            intent.putExtra("STOCKBUNDLE", bdlBundle);
            PbUICommand uiCommandA = null;
            uiCommandA = new PbUICommand(
                    801107,
                    mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommandA);
		} else if (id == R.id.incld_one) {
			// findViewById on a view with its own id returns that view, so selectedName is read
			// from this tile's tv_name, which is the name updateView last wrote there.
			selectedItem = this.incl_shangz_items.get(0);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_one).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_two) {
			selectedItem = this.incl_shangz_items.get(1);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_two).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_three) {
			selectedItem = this.incl_shangz_items.get(2);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_three).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_four) {
			selectedItem = this.incl_shangz_items.get(3);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_four).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_five) {
			selectedItem = this.incl_shangz_items.get(4);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_five).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_six) {
			selectedItem = this.incl_shangz_items.get(5);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_six).findViewById(R.id.tv_name) ).getText().toString();
            openSelectedStock();
		} else if (id == R.id.incld_shenzhenone) {
			// Same pattern for the 深证 tiles, indexed 0 to 5 in incl_shenz_items.
			selectedItem = this.incl_shenz_items.get(0);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_shenzhenone).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_shenzhentwo) {
			selectedItem = this.incl_shenz_items.get(1);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_shenzhentwo).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_shenzhenthree) {
			selectedItem = this.incl_shenz_items.get(2);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_shenzhenthree).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_shenzhenfour) {
			selectedItem = this.incl_shenz_items.get(3);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_shenzhenfour).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_shenzhenfive) {
			selectedItem = this.incl_shenz_items.get(4);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_shenzhenfive).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_shenzhensix) {
			selectedItem = this.incl_shenz_items.get(5);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_shenzhensix).findViewById(R.id.tv_name) ).getText().toString();
            openSelectedStock();
		} else if (id == R.id.incld_oneb) {
			// Same pattern for the 港指期货 tiles. A tile that updateView skipped keeps whatever name
			// it had, and that name is what gets looked up.
			selectedItem = this.incl_guzhi_items.get(0);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_oneb).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_twob) {
			selectedItem = this.incl_guzhi_items.get(1);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_twob).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_threeb) {
			selectedItem = this.incl_guzhi_items.get(2);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_threeb).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_fourb) {
			selectedItem = this.incl_guzhi_items.get(3);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_fourb).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_fiveb) {
			selectedItem = this.incl_guzhi_items.get(4);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_fiveb).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_sixb) {
			selectedItem = this.incl_guzhi_items.get(5);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_sixb).findViewById(R.id.tv_name) ).getText().toString();
            openSelectedStock();
		} else if (id == R.id.incld_onec) {
			// Same pattern for the 全球 tiles in incl_quanqiu_items.
			selectedItem = this.incl_quanqiu_items.get(0);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_onec).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_twoc) {
			selectedItem = this.incl_quanqiu_items.get(1);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_twoc).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_threec) {
			selectedItem = this.incl_quanqiu_items.get(2);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_threec).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_fourc) {
			selectedItem = this.incl_quanqiu_items.get(3);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_fourc).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_fivec) {
			selectedItem = this.incl_quanqiu_items.get(4);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_fivec).findViewById(R.id.tv_name) ).getText().toString();
			openSelectedStock();
		} else if (id == R.id.incld_sixc) {
			selectedItem = this.incl_quanqiu_items.get(5);
			selectedName = (  (TextView)selectedItem.findViewById(R.id.incld_sixc).findViewById(R.id.tv_name) ).getText().toString();
            openSelectedStock();
		}
	}

	/**
	 * Scans mCodes in append order for a ContractName equal to selectedName. For a match it asks
	 * PbHQDataManager for the name-table item; if there is none, it moves on to the next code with
	 * the same name. For example, a name found in both shangzCodes and qqCodes is tried with the
	 * 上证 entry first. A name found nowhere sends nothing.
	 */
	private void openSelectedStock() {
		PbNameTableItem item = null;
		for (PbCodeInfo code : mCodes) {
			if (code.ContractName.equals(selectedName))
			{
				if (mCodes != null && mCodes.size() > 0) {
					//调用股票详情
					item = PbHQDataManager.getInstance().getNameTableItem(
								code.MarketID, code.ContractID);
					if (item == null) {
						continue;
					}
					// When this returns true, the method leaves without sending command 801001 for
					// this tap.
					if (PbRegisterManager.getInstance().needShowRegisterPage(
							801001)) {
						return;
					}
					// The detail command carries the market, code and group flag taken from the
					// name-table item, not from the PbCodeInfo.
					Intent intent = new Intent();
					intent.putExtra("market", item.MarketID);
					intent.putExtra("code", item.ContractID);
					intent.putExtra("groupflag", item.GroupFlag);
					PbUICommand uiCommand = new PbUICommand(
							801001, mActivity,
							intent, false);
					PbUIManager.getInstance().execUICommand(uiCommand);
				}
				
				// Reached only after a match whose name-table item exists, so each tap sends at
				// most one detail command.
				break;
			}
		}
	}

	/**
	 * Refreshes all 24 tiles from the pager's own code lists; the list and isOption arguments are
	 * not read. Sections are filled in the order 全球, 上证, 深证, 港指期货. The running index j goes from 0
	 * to 5 within a section and is reset to 0 when the next section starts, so tile k shows code k
	 * of its section.
	 */
	@Override
	public void updateView(ArrayList<PbCodeInfo> list, boolean isOption) {
		View temp = null;
		TextView tv_stock_name = null;
		TextView tv_stock_nowdata = null;
		TextView tv_stock_updowndata = null;
		TextView tv_stock_updownscale = null;
		PbStockRecord record = null;
		int j = 0;
		// A new PbStockRecord per tile receives the quote from getHQData. On success, field IDs
		// 17, 5 and 24 give the three texts, with the last text's colour taken from field 23; on
		// failure all three read "--".
		for (int i = 0; i < incl_quanqiu_items.size(); i++) {
			if (j == 6) {
				j = 0;
			}
			temp = incl_quanqiu_items.get(i);
			record = new PbStockRecord();
			tv_stock_name = (TextView) temp.findViewById(R.id.tv_name);
			tv_stock_name.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
			tv_stock_nowdata = (TextView) temp
					.findViewById(R.id.tv_detail_now_price);
			tv_stock_updowndata = (TextView) temp
					.findViewById(R.id.tv_detail_price);
			tv_stock_updownscale = (TextView) temp
					.findViewById(R.id.tv_detail_zd);
			
			// An empty qqCodes ends the whole method on the first tile, so the other three
			// sections are not refreshed either.
			if (this.qqCodes.size() <= 0) return;
			
			tv_stock_name.setText(qqCodes.get(j).ContractName);
			if (PbHQDataManager.getInstance().getHQData(record,
					qqCodes.get(j).MarketID,
					qqCodes.get(j).ContractID,
					qqCodes.get(j).GroupFlag)) {
				tv_stock_nowdata.setText(PbViewTools.getStringByFieldID(record, 17));
				tv_stock_nowdata.setTextColor(PbViewTools.getColorByFieldID(record, 17));
				tv_stock_updowndata.setText(PbViewTools.getStringByFieldID(record, 5));
				tv_stock_updowndata.setTextColor(PbViewTools.getColorByFieldID(record, 5));
				tv_stock_updownscale.setText(PbViewTools.getStringByFieldID(record, 24));
				tv_stock_updownscale.setTextColor(PbViewTools.getColorByFieldID(record, 23));
			} else {
				tv_stock_nowdata.setText("--");
				tv_stock_updowndata.setText("--");
				tv_stock_updownscale.setText("--");
			}
			j++;
		}
		// j is 6 here after the six 全球 tiles and is reset to 0 on the first pass. shangzCodes is
		// read by index with no size check, so it needs an entry for each of the six tiles; the
		// same holds for shenzCodes below.
		for (View temp1 : this.incl_shangz_items) {
			if (j == 6) {
				j = 0;
			}
			temp = temp1;
			record = new PbStockRecord();
			tv_stock_name = (TextView) temp.findViewById(R.id.tv_name);
			tv_stock_name.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
			tv_stock_nowdata = (TextView) temp
					.findViewById(R.id.tv_detail_now_price);
			tv_stock_updowndata = (TextView) temp
					.findViewById(R.id.tv_detail_price);
			tv_stock_updownscale = (TextView) temp
					.findViewById(R.id.tv_detail_zd);
			tv_stock_name.setText(shangzCodes.get(j).ContractName);
			if (PbHQDataManager.getInstance().getHQData(record,
					shangzCodes.get(j).MarketID,
					shangzCodes.get(j).ContractID,
					shangzCodes.get(j).GroupFlag)) {
				tv_stock_nowdata.setText(PbViewTools.getStringByFieldID(record, 17));
				tv_stock_nowdata.setTextColor(PbViewTools.getColorByFieldID(record, 17));
				tv_stock_updowndata.setText(PbViewTools.getStringByFieldID(record, 5));
				tv_stock_updowndata.setTextColor(PbViewTools.getColorByFieldID(record, 5));
				tv_stock_updownscale.setText(PbViewTools.getStringByFieldID(record, 24));
				tv_stock_updownscale.setTextColor(PbViewTools.getColorByFieldID(record, 23));
			} else {
				tv_stock_nowdata.setText("--");
				tv_stock_updowndata.setText("--");
				tv_stock_updownscale.setText("--");
			}
			j++;
		}
		for (View temp1 : this.incl_shenz_items) {
			if (j == 6) {
				j = 0;
			}
			temp = temp1;
			record = new PbStockRecord();
			tv_stock_name = (TextView) temp.findViewById(R.id.tv_name);
			tv_stock_name.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
			tv_stock_nowdata = (TextView) temp
					.findViewById(R.id.tv_detail_now_price);
			tv_stock_updowndata = (TextView) temp
					.findViewById(R.id.tv_detail_price);
			tv_stock_updownscale = (TextView) temp
					.findViewById(R.id.tv_detail_zd);
			
			tv_stock_name.setText(shenzCodes.get(j).ContractName);
			if (PbHQDataManager.getInstance().getHQData(record,
					shenzCodes.get(j).MarketID,
					shenzCodes.get(j).ContractID,
					shenzCodes.get(j).GroupFlag)) {
				tv_stock_nowdata.setText(PbViewTools.getStringByFieldID(record, 17));
				tv_stock_nowdata.setTextColor(PbViewTools.getColorByFieldID(record, 17));
				tv_stock_updowndata.setText(PbViewTools.getStringByFieldID(record, 5));
				tv_stock_updowndata.setTextColor(PbViewTools.getColorByFieldID(record, 5));
				tv_stock_updownscale.setText(PbViewTools.getStringByFieldID(record, 24));
				tv_stock_updownscale.setTextColor(PbViewTools.getColorByFieldID(record, 23));
			} else {
				tv_stock_nowdata.setText("--");
				tv_stock_updowndata.setText("--");
				tv_stock_updownscale.setText("--");
			}
			j++;
		}
		for (View temp1 : this.incl_guzhi_items) {
			if (j == 6) {
				j = 0;
			}
			// If gzcodes has fewer than six entries, the remaining tiles are skipped without
			// incrementing j and keep their previous text. For example, with four codes, tiles 5
			// and 6 are left as they were.
			if (j >= gzcodes.size()) continue;
			temp = temp1;
			record = new PbStockRecord();
			tv_stock_name = (TextView) temp.findViewById(R.id.tv_name);
			tv_stock_name.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
			tv_stock_nowdata = (TextView) temp
					.findViewById(R.id.tv_detail_now_price);
			tv_stock_updowndata = (TextView) temp
					.findViewById(R.id.tv_detail_price);
			tv_stock_updownscale = (TextView) temp
					.findViewById(R.id.tv_detail_zd);
			
			tv_stock_name.setText(gzcodes.get(j).ContractName);
			if (PbHQDataManager.getInstance().getHQData(record,
					gzcodes.get(j).MarketID,
					gzcodes.get(j).ContractID,
					gzcodes.get(j).GroupFlag)) {
				tv_stock_nowdata.setText(PbViewTools.getStringByFieldID(record, 17));
				tv_stock_nowdata.setTextColor(PbViewTools.getColorByFieldID(record, 17));
				tv_stock_updowndata.setText(PbViewTools.getStringByFieldID(record, 5));
				tv_stock_updowndata.setTextColor(PbViewTools.getColorByFieldID(record, 5));
				tv_stock_updownscale.setText(PbViewTools.getStringByFieldID(record, 24));
				tv_stock_updownscale.setTextColor(PbViewTools.getColorByFieldID(record, 23));
			} else {
				tv_stock_nowdata.setText("--");
				tv_stock_updowndata.setText("--");
				tv_stock_updownscale.setText("--");
			}
			j++;
		}
	}

	/**
	 * Reapplies the same colour mapping as initData; tile text colours set in updateView change
	 * only on its next call.
	 */
	@Override
	public void onThemeChanged() {
		applyThemeColors();
	}
}
