/*
 * Shows market-data (HQ) server addresses reported by the HQ controller. When isForTest is set, it
 * also shows trade server nodes read from the trade-speed module's server file. onPreCreated fixes
 * the order: the subclass hook, view lookup, theme colours, then loading and showing the lists. HQ
 * info arrives as a zero-padded JSON byte buffer whose List entries give server IPs, a connected
 * index and a network type. The trade file is JSON whose LoginType entries expand into three
 * parallel lists: node names, IPv4 host:port strings and IPv6 host:port strings. The user's
 * current trade server is matched against these lists to pick a row.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.settings.adapter.PbSystemAddressListViewAdapter;
import com.galrero.pbmobile.settings.adapter.PbSystemHQAddressListViewAdapter;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSystemAddressActivity extends PbBaseActivity implements View.OnClickListener
{
	private static final String TAG = "PbSystemAddressActivity";

	private TextView titleText, hqAddressText, jyAddressText;
	private ImageView backButton;
	private ListView hqListView;
	private ListView jyListView;
	private PbSystemHQAddressListViewAdapter hqAdapter;
	private PbSystemAddressListViewAdapter jyAdapter;
	private ArrayList<String> hqAddressList;
	private JSONObject addressConfig;
	private JSONArray loginTypes;
	private String serverListJson;
	private ArrayList<String> tradeNodeNames;
	private ArrayList<String> tradeNodeAddresses;
	private ArrayList<String> tradeNodeIpv6Addresses;

	/**
	 * Read by initData; while false, the three trade lists stay null and only HQ addresses are
	 * shown.
	 */
	protected boolean isForTest = false;

	private View addressLayout, headView;
	private ArrayList<String> hqServerAddresses;
	private PbModuleObject tradeSpeedModule;
	private int connectedIndex = 0;
	private String netType = "";
	/**
	 * Row of the user's trade server in the trade lists, or -1 when nothing matches.
	 */
	private int selectedIndex = 0;

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();

		setContentView(R.layout.pb_my_system_address_activity);
		// Runs before everything else so a subclass can set isForTest before
		// initData reads it.
		setAddressVisibility();
		// initViews must run before the colour and data steps, which use the fields it fills.
		initViews();
		initViewColors();
		initData();


	}

	/** 初始化界面 */
	private void initViews()
	{

		addressLayout = findViewById(R.id.llayout_sys_addr);
		headView = findViewById(R.id.ind_my_system_address_head);

		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleText.setText(R.string.IDS_XiTongDiZhi);
		titleText.setVisibility(View.VISIBLE);
		hqAddressText = (TextView) findViewById(R.id.tv_sys_addr_hqdz);
		jyAddressText = (TextView) findViewById(R.id.tv_sys_addr_jydz);
		hqListView = (ListView) findViewById(R.id.lv_system_hq_address);
		jyListView = (ListView) findViewById(R.id.lv_system_jy_address);
	}

	/** 设置主题颜色 */
	private void initViewColors()
	{
		PbThemeManager.getInstance().setBackgroundColor(addressLayout, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
		PbThemeManager.getInstance().setTextColor(titleText, "c_1_4");
		PbThemeManager.getInstance().setTextColor(hqAddressText, "c_1_6");
		PbThemeManager.getInstance().setTextColor(jyAddressText, "c_1_6");
	}

	private void initData()
	{
		loadHqAddresses();

		// 显示行情地址列表
		showHqAddresses();

		// 显示交易地址列表
		if (isForTest)
		{
			loadTradeSpeedServers();
			// 测试地址用
			showJyAddresses();
		}
	}

	/** 显示行情地址 */
	private void showHqAddresses()
	{

		hqAdapter = new PbSystemHQAddressListViewAdapter(this, hqServerAddresses);
		hqAdapter.setCurrentIndex(connectedIndex, netType);
		hqListView.setAdapter(hqAdapter);
	}

	/** 显示交易地址 */
	private void showJyAddresses()
	{
		jyAdapter = new PbSystemAddressListViewAdapter(this, tradeNodeNames, tradeNodeAddresses, tradeNodeIpv6Addresses);
		jyAdapter.isForTest = isForTest;
		PbUser user = PbJYDataManager.getInstance().getCurrentUser();
		if (user != null)
		{
			// Refreshes the user's trade server from the login list: the Accinfo entry whose CID
			// equals the user's cid supplies "ServiceIP:Port". A parse failure is printed and the
			// stored value is kept.
			String strLgData = PbJYDataManager.getInstance().getLoginList();
			if (!strLgData.isEmpty())
			{
				try
				{
					JSONObject rootDataUnit = (JSONObject) JSONValue.parse(strLgData);
					if (rootDataUnit != null)
					{
						Number num = rootDataUnit.getAsNumber("Count");
						int count = num.intValue();
						JSONArray JYDataArray = (JSONArray) rootDataUnit.get("Accinfo");
						if (count > 0 && JYDataArray != null && !JYDataArray.isEmpty())
						{
							JSONObject rootDataUnit1 = null;
							for ( int i = 0; i < JYDataArray.size(); i++)
							{
								rootDataUnit1 = (JSONObject) JYDataArray.get(i);
								if (rootDataUnit1.getAsNumber("CID").intValue() == user.getCid().intValue())
								{
									user.setTradeServerIP(rootDataUnit1.getAsString("ServiceIP") + ":" + rootDataUnit1.getAsString("Port"));
									break;
								}
							}
						}
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			String curTradeServerIP = user.getTradeServerIP();
			// IPv4 entries are checked first, then IPv6, and an IPv6 match overrides. One index
			// fits all three lists because parseLoginConfig appends to them in step.
			selectedIndex = -1;
			for (int i = 0; i < tradeNodeAddresses.size(); i++)
			{
				if (curTradeServerIP.equalsIgnoreCase(tradeNodeAddresses.get(i)))
				{
					selectedIndex = i;
					break;
				}
			}
			// 匹配IPv6地址
			for (int i = 0; i < tradeNodeIpv6Addresses.size(); i++)
			{
				if (curTradeServerIP.equalsIgnoreCase(tradeNodeIpv6Addresses.get(i)))
				{
					selectedIndex = i;
					break;
				}
			}
			jyAdapter.setCurrentIndex(selectedIndex);
		}
		jyListView.setAdapter(jyAdapter);
	}

	protected void setAddressVisibility()
	{
		// 由子类重写
	}


	private void loadHqAddresses()
	{
		int ret = 0;
		int bufferLength = 1024;
		if (hqServerAddresses == null)
		{
			hqServerAddresses = new ArrayList<String>();
		}
		// The first call passes no buffer to learn the needed length; a negative result leaves the
		// list empty.
		ret = PbHQController.getInstance().HQGetConnectionInfo(null, bufferLength);
		if (ret >= 0)
		{
			// One extra byte beyond the reported length; for example, ret 120 gives a 121-byte
			// buffer for the second call.
			bufferLength = ret + 1;
			byte[] buffer = new byte[bufferLength];
			PbHQController.getInstance().HQGetConnectionInfo(buffer, bufferLength);
			// 去掉末尾的0
			int end = bufferLength - 1;
			while (end >= 0 && buffer[end] == 0)
			{
				end--;
			}
			// If every byte is zero, end stops at 0 so the string is one byte long instead of
			// having a negative length.
			if (end < 0)
			{
				end = 0;
			}
			String jsonString = new String(buffer, 0, end + 1);
			PbLog.i(TAG, jsonString);
			Object parsedRoot = JSONValue.parse(jsonString);
			// Any root other than a JSON object, including null, leaves rootDataUnit null and adds
			// no addresses.
			JSONObject rootDataUnit = parsedRoot instanceof JSONObject ? (JSONObject) parsedRoot : null;
			JSONArray listArray = rootDataUnit == null ? null : (JSONArray) rootDataUnit.get("List");
			if (listArray != null && listArray.size() != 0)
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < listArray.size(); i++)
				{
					JSONObject listUnit = (JSONObject) listArray.get(i);
					JSONArray serverArray = (JSONArray) listUnit.get("Servers");
					if (serverArray != null && serverArray.size() != 0)
					{
						for (int j = 0; j < serverArray.size(); j++)
						{
							JSONObject serverUnit = (JSONObject) serverArray.get(j);
							String address = serverUnit.getAsString("IP");
							for (String keyItem : serverUnit.keySet())
							{
								if (keyItem.startsWith("Port"))
								{
									serverUnit.getAsString(keyItem);
								}
								else if (keyItem.startsWith("PushPort"))
								{
									serverUnit.getAsString(keyItem);
								}
							}
							// Only the IP goes into the row, so each HQ entry is a bare address
							// with no port.
							sb.delete(0, sb.length());
							sb.append(address);
							hqServerAddresses.add(sb.toString());
						}
						// Overwritten for each List entry that has servers, so the last such entry
						// decides both values.
						connectedIndex = PbSTD.StringToInt(listUnit.getAsString("Connected"));
						netType = listUnit.getAsString("NetType");
					}

				}
			}
		}
	}

	private void loadTradeSpeedServers()
	{
		// New lists on each call, so a repeated load does not pile up nodes.
		tradeNodeNames = new ArrayList<String>();
		tradeNodeAddresses = new ArrayList<String>();
		tradeNodeIpv6Addresses = new ArrayList<String>();
		tradeSpeedModule = new PbModuleObject();
		// Fills tradeSpeedModule; its mModuleObj is later cast to PbTradeSpeedService to read the
		// server file.
		PbKitMain.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);
		String str = readTradeSpeedServerList();
		this.serverListJson = str;
		if (str != null)
		{
			parseLoginConfig(this.serverListJson);
		}
	}

	// 获取测速文件中的服务器地址列表
	private String readTradeSpeedServerList()
	{
		int bufferLength = 1024;
		byte[] buffer = new byte[bufferLength];
		// Returns the needed length; when it is positive, the buffer is rebuilt one byte larger
		// and read again, otherwise the first 1024-byte buffer is kept.
		bufferLength = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(bufferLength, buffer);
		if (bufferLength > 0)
		{
			bufferLength++;
			buffer = new byte[bufferLength];
			((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(bufferLength, buffer);
		}
		if (buffer.length == 0)
		{
			return null;
		}
		// Ends the string at the last non-zero byte, dropping trailing padding; with no non-zero
		// byte only the first byte is kept.
		bufferLength = 0;
		for (int i = buffer.length - 1; i >= 0; i--)
		{
			if (buffer[i] == 0)
			{
				continue;
			}
			bufferLength = i;
			break;

		}
		return new String(buffer, 0, bufferLength + 1);
	}

	private void parseLoginConfig(String jsonUnit)
	{
		// Empty text, a parse error, a non-object root or a missing LoginType array each stop
		// parsing with the lists left empty.
		if (TextUtils.isEmpty(jsonUnit))
		{
			return;
		}
		try
		{
			this.addressConfig = (JSONObject) JSONValue.parse(jsonUnit);
		}
		catch (Exception e)
		{
			this.addressConfig = null;
		}
		if (addressConfig == null)
		{
			return;
		}

		JSONArray loginTypes = (JSONArray) addressConfig.get("LoginType");
		if (loginTypes == null)
		{
			return;
		}
		ArrayList<Integer> indexTypes = new ArrayList<Integer>();
		// Collects the positions of custom ids not supported for trading.
		for (int i = 0; i < loginTypes.size(); i++)
		{
			String customid = (String) loginTypes.get(i);
			if (!PbGlobalData.getInstance().isTradeSupport(customid))
			{
				indexTypes.add(i);
			}
		}

		for (int i = 0; i < indexTypes.size(); i++)
		{
			loginTypes.remove(indexTypes.get(i));
		}

		this.loginTypes = loginTypes;

		if (this.loginTypes == null)
		{
			return;
		}

		int rootRange = this.loginTypes.size();
		if (rootRange <= 0)
		{
			return;
		}

		StringBuilder sb = new StringBuilder();
		StringBuilder sb6 = new StringBuilder();

		for (int i = 0; i < rootRange; i++)
		{
			// Only supported ids produce nodes; each needs a LoginType_<id> object with NodeCount
			// and Node1..NodeN entries.
			String customId = (String) this.loginTypes.get(i);
			if (!PbGlobalData.getInstance().isTradeSupport(customId))
			{
				continue;
			}
			String typeName = "LoginType_" + customId;

			JSONObject typeConfig = (JSONObject) addressConfig.get(typeName);
			if (typeConfig == null)
			{
				continue;
			}

			Integer itemCountObj = (Integer) typeConfig.get("NodeCount");
			int itemCount = 0;
			if (itemCountObj == null)
			{
				itemCount = 0;
			}
			else
			{
				itemCount = itemCountObj;
			}
			for (int j = 0; j < itemCount; j++)
			{
				String curNodeName = "Node" + (j + 1);
				JSONObject curNode = (JSONObject) typeConfig.get(curNodeName);
				if (curNode == null)
				{
					continue;
				}
				String nodeName = curNode.getAsString("NodeName");
				// DefaultPort is used for any address that lacks its own PortK or IPV6_PortK.
				Integer defaultPortObj = (Integer) curNode.getAsNumber("DefaultPort");
				int defaultPort = 0;
				if (defaultPortObj != null)
				{
					defaultPort = defaultPortObj;
				}
				Integer addressCountObj = (Integer) curNode.getAsNumber("AddressCount");
				int addressCount = 0;
				if (addressCountObj == null)
				{
					addressCount = 0;
				}
				else
				{
					addressCount = addressCountObj;
				}
				// Each k adds one row to all three lists even when an address is empty, so the
				// lists stay the same length. For example, Address1 "host", no Port1 and
				// DefaultPort 7000 give "host:7000" and an empty IPv6 entry.
				for (int k = 0; k < addressCount; k++)
				{
					sb.delete(0, sb.length());
					String address = curNode.getAsString(String.format("Address%d", k + 1));
					if (!TextUtils.isEmpty(address))
					{
						Integer portObj = (Integer) curNode.getAsNumber(String.format("Port%d", k + 1));
						if (null == portObj)
						{
							portObj = defaultPort;
						}
						sb.append(address);
						sb.append(":");
						sb.append(portObj);
					}

					//IPv6地址
					sb6.delete(0, sb6.length());
					String address6 = curNode.getAsString(String.format("IPV6_Address%d", k + 1));
					if (!TextUtils.isEmpty(address6))
					{
						Integer portObj = (Integer) curNode.getAsNumber(String.format("IPV6_Port%d", k + 1));
						if (null == portObj)
						{
							portObj = defaultPort;
						}
						sb6.append(address6);
						sb6.append(":");
						sb6.append(portObj);
					}

					tradeNodeNames.add(nodeName);
					tradeNodeAddresses.add(sb.toString());
					tradeNodeIpv6Addresses.add(sb6.toString());
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{

		// Only the back arrow is registered with this listener.
		if (v.getId() == R.id.img_public_head_left_back)
		{
			finish();
		}
	}

	PbHandler messageHandler = new PbHandler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			if (null == bundle)
			{
				return;
			}

			// A message goes further only when preHandleMessage accepts it.
			if (!preHandleMessage(msg))
			{
				return;
			}

			int reservId = bundle.getInt("reservId");
			int functionNO = bundle.getInt("functionNO");
			JSONObject parameters = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what)
			{
				default:
					break;
			}
		}

	};
}
