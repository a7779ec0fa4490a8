/*
 * Base for app pages built as fragments: it ties each visible page to the shared UI manager, the
 * quote controller and a third-party room service, and shows a trade-connection tip. onCreateView
 * hands view building to the subclass's initView, and onActivityCreated then calls initData.
 * Registration follows visibility: onResume (when not hidden) and onHiddenChanged(false) register
 * mBaseHandler under mPagerId and add this fragment as quote listener, while onPause and
 * onHiddenChanged(true) undo both. Registration reads whatever mPagerId and mBaseHandler hold at
 * that moment. The quote callbacks are empty hooks for subclasses to override.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.stockdetail.PbHQDetailComFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginFragment;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbInterfaceFragmentLifeChanged;
import com.galrero.thirdsdkinterface.PbCloudroomManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

abstract public class PbBaseFragment extends Fragment implements PbHQListener{
	private static final String TAG = "PbBaseFragment";

	/**
	 * activity
	 */
	protected Activity mActivity;

	/**
	 * Listener looked up from PbUIManager by mPagerId on each resume, pause and hide change;
	 * regHandler and unRegHandler use the last one fetched.
	 */
	private PbUIListener mUIListener;
	/**
	 * Key under which this page registers as top page and fetches its UI listener; it must be set
	 * through setPagerId before the page resumes.
	 */
	protected int mPagerId;
	/**
	 * Owner and receiver ids passed to the market status query; both stay -1 unless a subclass
	 * assigns them.
	 */
	protected int mOwner = -1;
	protected int mReceiver = -1;
	
	/**
	 * Text and container of the connection tip; when a subclass leaves them null, the tip methods
	 * return without changing anything.
	 */
	protected TextView mConnectStateText;
	protected RelativeLayout mConnectStateLayout;

	private PbInterfaceFragmentLifeChanged mLifeChangedListener;

	/**
	 * Handler given to the UI listener and the room service while the page is shown, and the
	 * target of the message built for reconnect status 1711; left null, nothing is sent for that
	 * status.
	 */
	public Handler mBaseHandler = null;

	/**
	 * Page name last reported as shown to the statistics monitor, kept so the matching hide or
	 * pause report uses the same name.
	 */
	private String mStatisticsTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PbLog.i("ClassName-->>  " + this.getClass().getName() );

		// Activity cached at creation for subclasses to use.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflater and container are ignored; the subclass builds its own root view and the
		// framework attaches it.
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after initView has built the views, so subclasses can use them in initData.
		initData();
	}

	public void setPagerId(int pagerId) {
		mPagerId = pagerId;
	}

	public abstract View initView();

	public void initData() {

	}

	public void updateView() {

	}

	public void addHViews(PbCHScrollView view) {

	}

	/**
	 * Uses the listener last fetched in onResume, onPause or onHiddenChanged and does no lookup
	 * itself, so one of those must have run with a registered pager id.
	 */
	public void regHandler() {
		mUIListener.regHandler(mBaseHandler);
	}

	/**
	 * Clears the registration by passing null to regHandler rather than calling the listener's
	 * unRegHandler.
	 */
	public void unRegHandler() {
		mUIListener.regHandler(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the statistics page opened under the same title in updateStatisticsMonitor.
		PbBaiduMonitor.switchMonitorPage(false, getContext(), mStatisticsTitle);

		// Runs whether or not the page is hidden, so a hidden page also drops its handler and
		// quote listener here.
		mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
		if (mUIListener != null) {
			mUIListener.unRegHandler();
		}
		PbHQController.getInstance().removeHQListener(this);

		// A new factory is built on each call; when the proxy gives no service the step is
		// skipped. Passing nulls detaches this page from the service's UI callbacks.
		PbCloudroomManagerInterface service = new PbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
		if (service != null) {
			service.setUIHandler(null,null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hidden fragments skip registration here; they register in onHiddenChanged(false) when
		// they are shown.
		if (!isHidden()) {
			updateStatisticsMonitor();
			// Marks this pager id as the top page before fetching its listener.
			PbUIManager.getInstance().registerTop(mPagerId);

			mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (mUIListener != null) {
				mUIListener.regHandler(mBaseHandler);
			}
			PbHQController.getInstance().addHQListener(this);

			// The detail page never refreshes the trade connection tip on resume, nor does the trade
			// login page, where a logged-out account's 1711 would ask for the login it is showing.
			if (!(this instanceof PbHQDetailComFragment) && !(this instanceof PbTradeLoginFragment)){
				readJYConnectState();
			}

			PbCloudroomManagerInterface service = new PbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
			if (service != null) {
				service.setUIHandler(mBaseHandler,getActivity());
			}
			
		}
		// Reports resumed only for a visible page; a hidden page reports it through
		// onHiddenChanged when shown.
		if (mLifeChangedListener != null && !isHidden()) {
			mLifeChangedListener.onFragmentResumeChanged(true);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Reports "not resumed" on stop only for a visible page. A hidden page already reported it
		// when it was hidden.
		if (mLifeChangedListener != null && !isHidden()) {
			mLifeChangedListener.onFragmentResumeChanged(false);
		}
	}
	
	/**
	 * Shared by every subclass, so one accepted push sets the time for all fragments.
	 */
	private static long lastFastPushTime = 0;
	/**
	 * Returns true (filter it) when less than intervel ms passed since the last accepted push;
	 * only an accepted push updates the timestamp. With intervel 1000, pushes at 0, 300 and 1000
	 * ms give false, true, false.
	 */
	static protected boolean filterFastPush(long intervel)
	{
		if ((System.currentTimeMillis() - lastFastPushTime) < intervel) {
			// 快速点击推送，过滤
			return true;
		}
		
		lastFastPushTime = System.currentTimeMillis();
		return false;
	}

	private static final int FAST_CLICK_INTERVAL = 500;
	private static long lastFastClickTime = 0;
	/**
	 * Static, so the 500 ms window is shared across all fragments. The timestamp is updated on
	 * every call, allowed or not: taps at 0, 400 and 800 ms give true, false, false, because each
	 * refused tap restarts the window.
	 */
	public static boolean isClickAllowed() {

		long currentTime = System.currentTimeMillis();
		boolean isAllowClick = false;
		// 判断点击时间
		if (currentTime - lastFastClickTime >= FAST_CLICK_INTERVAL) {
			isAllowClick = true;
		}
		lastFastClickTime = currentTime;
		return isAllowClick;
	}

	/**
	 * Empty quote hooks for subclasses. The fragment is added as a listener on resume or show and
	 * removed on pause or hide.
	 */
	@Override
	public void onHQDataPush(int msgID, int reservId, int functionNO, int size, JSONObject jData) {
		
	}

	@Override
	public void onHQDataAllReturn(int msgID, int reqSeqNo, int fileFlag, int offset, int totalNum, int reservId, long i64Err, int callID, int resultCount, JSONObject jData) {
		
	}
	
	@Override
	public void onHQQuotationPushResult(ArrayList<PbCodeInfo> currentRequestGroupCodeInfos, int reservId, int functionNO, int autoPush, JSONObject jData) {

	}

	@Override
	public void onHQDetailDataResult(ArrayList<PbCodeInfo> array,int RequestReservId) {

	}

	@Override
	public void onHQKLineDataResult(ArrayList<PbCodeInfo> array,int RequestReservId) {
	}

	@Override
	public void onHQTrendDataResult(ArrayList<PbCodeInfo> array,int RequestReservId) {
	}

	@Override
	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> array,int RequestReservId) {
	}

	public void setLifeChangedListenner(PbInterfaceFragmentLifeChanged listenner){
		mLifeChangedListener = listenner;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden){
			PbBaiduMonitor.switchMonitorPage(false, getContext(), mStatisticsTitle);

			mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (mUIListener != null) {
				mUIListener.unRegHandler();
			}
			PbHQController.getInstance().removeHQListener(this);
		}else {
			updateStatisticsMonitor();
			PbUIManager.getInstance().registerTop(mPagerId);
			mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (mUIListener != null) {
				mUIListener.regHandler(mBaseHandler);
			}
			PbHQController.getInstance().addHQListener(this);
		}
		// Unlike onResume and onStop, this notifies in both directions without a visibility check,
		// passing true when shown.
		if (mLifeChangedListener != null) {
			mLifeChangedListener.onFragmentResumeChanged(!hidden);
		}
	}

	/**
	 * The parameter means hide: true sets the tip GONE, false VISIBLE. Nothing changes when the
	 * layout is missing or the fragment is not attached.
	 */
	public void showConnectionStateTip(boolean hide) {
		if ((mConnectStateLayout == null) || (isAdded() == false)){
			return;
		}
		if (hide)
		{
			mConnectStateLayout.setVisibility(View.GONE);
		}else {
			mConnectStateLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty status text means no tip is needed, so the tip is hidden; otherwise the text is set
	 * when its view exists and the tip is shown.
	 */
	public void readJYConnectState() {
		String status = getReconnectStateText();
		PbLog.d("JyReconnect","readJYConnectState status" + status);
		if (TextUtils.isEmpty(status)) {
			showConnectionStateTip(true);
		} else {
			if (mConnectStateText != null){
				mConnectStateText.setText(status);
			}
			showConnectionStateTip(false);
		}
	}

	/**
	 * Maps the reconnect manager's status for the current trade account id to a tip string. Any
	 * status not listed, and 1711, give an empty string, which hides the tip.
	 */
	private String getReconnectStateText() {
		String txt = "";
		int owner = PbJYDataManager.getInstance().getCurrentCid();
		int status = PbTradeReconnectManager.getInstance().getCurrentStatus(owner);
		switch (status) {
			case 1706:
				txt = getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK).toString();
				break;
			case 1707:
				txt = getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE).toString();
				break;
			case 1708:
				txt = getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING).toString();
				break;
			case 1711:
				// reconnected: notify the page handler, no tip text
				if (mBaseHandler != null) {
					Message msg = mBaseHandler.obtainMessage();
					msg.what = 504;
					msg.sendToTarget();
				}
				break;
			case 1710:
				txt = getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT).toString();
				break;
		}
		return txt;
	}

	/**
	 * 更新连接状态
	 */
	public void onReConnected() {

	}

	/**
	 * 更新断开状态
	 */
	public void onDisConnected() {
		// Sets only the text; unlike the JY methods below it leaves tip visibility unchanged.
		if ((mConnectStateText == null) || (isAdded() == false))
		{
			return;
		}
		mConnectStateText.setText(R.string.IDS_CONNECT_STATE_DISCONNECTED);
	}

	/**
	 * 更新连接状态
	 */
	public void onConnecting() {
		if ((mConnectStateText == null) || (isAdded() == false)) {
			return;
		}
		mConnectStateText.setText(R.string.IDS_CONNECT_STATE_CONNECTING);
	}

	/**
	 * 交易连接成功
	 */
	public void onJYConnected() {
		PbLog.d("JyReconnect","onJYConnected");
		// Only hides the tip; the text is left as it was.
		showConnectionStateTip(true);
	}

	/**
	 * 交易断开
	 */
	public void onJYDisConnected(boolean isNetOff) {
		PbLog.d("JyReconnect","onJYDisConnected");
		// The tip is shown before the guard because showConnectionStateTip checks the layout and
		// attachment itself; the text is set only when its view exists.
		showConnectionStateTip(false);
		if ((mConnectStateText == null) || (isAdded() == false)) {
			return;
		}
		if (isNetOff){
			mConnectStateText.setText(R.string.IDS_JY_CONNECT_OFF_NETWORK);
		}else {
			mConnectStateText.setText(R.string.IDS_JY_CONNECT_OFF_TRADE);
		}
	}

	/**
	 * 交易正在连接
	 */
	public void onJYConnecting() {
		PbLog.d("JyReconnect","onJYConnecting");
		showConnectionStateTip(false);
		if ((mConnectStateText == null) || (isAdded() == false)) {
			return;
		}
		mConnectStateText.setText(R.string.IDS_JY_CONNECT_STATE_CONNECTING);
	}

	public void onJyReconnectWait() {
		PbLog.d("JyReconnect","onJyReconnectWait");
		showConnectionStateTip(false);
		if ((mConnectStateText == null) || (isAdded() == false)) {
			return;
		}
		mConnectStateText.setText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT);
	}

	protected void setDownClickDrawable(TextView textView) {
		// Needs the fragment attached, as getActivity is dereferenced. setCompoundDrawables draws
		// with the drawable's own bounds, so they are set to its minimum size first; without them
		// the icon would not appear.
		Drawable rightCharDrawable = getActivity().getResources().getDrawable(R.drawable.pb_list_down_clickable_icon);
		rightCharDrawable.setBounds(0,0,rightCharDrawable.getMinimumWidth(),rightCharDrawable.getMinimumHeight());
		textView.setCompoundDrawables(null,null,rightCharDrawable,null);
	}

	private void updateStatisticsMonitor() {
		// Stores the subclass's title so the later hide or pause report closes the same page; the
		// default title is null.
		mStatisticsTitle = getStatisticsTitle();
		PbBaiduMonitor.switchMonitorPage(true, getContext(), mStatisticsTitle);
	}

	protected String getStatisticsTitle() {
		return null;
	}

	/**
	 * Builds a request whose key "2" holds the string form of an empty array, then sends it with
	 * mOwner and mReceiver to the quote controller.
	 */
	protected void queryMarketStatus() {
		PbJSONArray fidArray = new PbJSONArray();
		PbJSONObject mainObject = new PbJSONObject();
		mainObject.put("2", fidArray.getString(), true);
		String queryStatusJsonParam = mainObject.toJSONString();
		PbHQController.getInstance().HQQueryMarketStatus(mOwner, mReceiver, queryStatusJsonParam);
		PbLog.i("PbHQDataManager", "query Market Status: " + queryStatusJsonParam);
	}
}
