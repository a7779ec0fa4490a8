/*
 * Builds the "mine" settings tab: a header title, an optional message button, an account row, and
 * menu rows generated from a JSON config file. initView inflates the layout and runs the setup
 * chain once. Each time the fragment becomes visible, refreshOnVisible updates the account row,
 * re-evaluates which menu rows may show, and asynchronously queries a certification flag that can
 * reveal one gated row. Avatar and flag requests update views from their HTTP callbacks, menu rows
 * open their configured URLs through the web-view tool, and messages with id 5000 start
 * account-opening, chat or dial actions. Theme changes are pushed down to the header, the account
 * row and every group.
 */
package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.hq.PbHQLoginActivity;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.nio.charset.UnsupportedCharsetException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

/**
 * Holds state shared by the setup path and the refresh path: the parsed config, the built groups,
 * the single account row, the certify-gated item with its flag, and the phone number the avatar
 * was last loaded for. The refresh path only touches objects that setup created, and skips those
 * that are null.
 */
public class PbNewUserFragment extends PbBaseThemeFragment implements ReferenceHandlerInterface {
    /**
     * Sentinel for lastPhoneNum meaning no avatar has been loaded yet, or a reload is wanted;
     * setupPhoneAccountItem compares against it to decide whether to request the avatar.
     */
    private static final String NO_PHONE_TAG = "-999";

    private View rootView;

    private TextView titleView;
    private View headView;

    private PbLinearlayout contentLayout;
    private PbLinearlayout userLayout;
    private PbMenuItemText userItem;

    private PbWebViewTool webViewTool;

    private JSONObject mineConfig;
    private JSONArray mineItemGroups;
    private ArrayList<MenuGroup> menuGroups;

    /**
     * Stays true unless the config's accInfo.show is present and non-empty; in that case only "1"
     * (any case) keeps the account row.
     */
    private boolean accountVisible = true;
    private String accountUrl;
    private String accountType;

    /**
     * The menu item whose needLoginCertify is "2". If several are configured, the last one built
     * wins, because each match overwrites this field. While it is null, queryAccountFlag sends no
     * request.
     */
    private MenuItem certifyItem = null;
    /**
     * Result of the last successful flag query, true only when FLAG equals 1; read by
     * refreshVisibility for items that need "2".
     */
    private boolean certified = false;

    /**
     * Phone number the current avatar belongs to; it starts at the sentinel so the first refresh
     * that finds a number loads the avatar.
     */
    String lastPhoneNum = NO_PHONE_TAG;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_MINE);
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_mine_fragment, null);
        // Falls back to page id 805001 when none was assigned; setupTitle looks for the same id
        // among the navigator items.
        if (mPagerId == 0) {
            mPagerId = 805001;
        }
        // The handler is built around this fragment and handed to the web-view tool, which the
        // account row and the menu rows use for navigation.
        mBaseHandler = new ReferencePbHandler(this);
        webViewTool = new PbWebViewTool(mBaseHandler);

        bindViews();
        return rootView;
    }

    private void bindViews() {
        userLayout = rootView.findViewById(R.id.llayout_my_user);
        headView = rootView.findViewById(R.id.ind_my_fragment_head);
        contentLayout = rootView.findViewById(R.id.ll_mine_content);

        setupHeader();
        setupContent();
        // Must follow setupHeader, because titleView is only assigned inside setupTitle.
        applyThemeColors();
    }

    private void setupHeader() {
        setupTitle();
        setupMessageButton();
    }

    private void setupTitle() {
        titleView = rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        // The title is picked in rising priority: this string, then a matching navigator item
        // name, then the chosen name below. Each later step overwrites the earlier one.
        titleView.setText(R.string.IDS_WoDe);
        PbMainNavigator navigator = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        if ((navigator != null) && (navigator.mNavigatorArray != null) && !navigator.mNavigatorArray.isEmpty()) {
            for (int iIndex = 0; iIndex < navigator.mNavigatorArray.size(); ++iIndex) {
                PbMainNavigatorItem item = navigator.mNavigatorArray.get(iIndex);
                // Takes the first level-0 navigator item whose page id is 705001 or 805001; later
                // matches are ignored because of the break.
                if ((705001 == item.mPageId) || (805001 == item.mPageId)) {
                    titleView.setText(item.mItemName);
                    break;
                }
            }
        }

        String jgName = "";
        if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
            jgName = PbJgManager.getInstance().getChosenJGName();
        }
        // An empty name, which is also the case when the app flag is off, leaves the earlier title
        // in place.
        if (!TextUtils.isEmpty(jgName)) {
            titleView.setText(jgName);
        }
        if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
            Drawable rightDrawable = getResources().getDrawable(R.drawable.pb_icon_jg_switch);
            // setCompoundDrawables draws using the drawable's own bounds, so without this call the
            // switch icon would have zero size.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, rightDrawable, null);
            titleView.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, PbJgChooseActivity.class));
                }
            }));
        }
    }

    private void setupMessageButton() {
        // The button is shown only under the same app flag as the title switch and when the public
        // id is not "1699"; otherwise it is left untouched.
        if (PbGlobalData.getInstance().isAPPPoboZSCF() && !PbGlobalData.getInstance().getJGID_Pub().equalsIgnoreCase("1699")) {
            PbImageView button = rootView.findViewById(R.id.img_right_msg_center);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String certifyToken = PbGlobalData.getInstance().getCloudCertifyToken();
                    // Without a cloud token the click opens the registration page instead of the
                    // message page.
                    if ((certifyToken != null) && !certifyToken.isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("pageId", 900005);
                        intent.putExtra("url", "web1/modules/message/index.html");
                        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, mActivity, intent, false));
                    } else {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                    }
                }
            }));
        }
    }

    private void setupContent() {
        // Order matters: the config is parsed first, and the account row is added to contentLayout
        // before any menu rows, so it sits above them.
        loadMineConfig();
        setupAccountItem();
        buildMenuGroups();
    }

    /**
     * Sends a request only when a gated item exists and both the configured server URL and the
     * phone number are non-empty. The result arrives later, after refreshMenuGroups has already
     * applied the old flag, so a positive answer re-shows just that item.
     */
    private void queryAccountFlag() {
        if (certifyItem != null) {
            final String baseUrl = PbGlobalData.getInstance().readFromConfigCenter("cmHelper", "serverUrl");
            String phoneNum = PbGlobalData.getInstance().getPhoneNum();
            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(phoneNum)) {
                // The phone number becomes the last path segment, appended directly after
                // "account/paly/" on the configured base URL.
                String url = baseUrl + "account/paly/" + phoneNum;
                PbAuthAsynHttpClient client = new PbAuthAsynHttpClient();
                client.get(url, new PbAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if ((content != null) && !content.isEmpty()) {
                            JSONObject jsonObject = (JSONObject) JSONValue.parse(content);
                            String errorMsg = "==>掌上德索请求响应失败, onSuccess";

                            if (jsonObject == null) {
                                PbLog.d(errorMsg);
                            } else {
                                // Any retHead other than "0" counts as a failure; the desc text,
                                // when present, is appended to the log line.
                                if (!"0".equalsIgnoreCase(jsonObject.getAsString("retHead"))) {
                                    String info = jsonObject.getAsString("desc");
                                    errorMsg = TextUtils.isEmpty(info) ? errorMsg : (errorMsg + ", " + info);
                                    PbLog.d(errorMsg);
                                } else {
                                    JSONArray array = (JSONArray) jsonObject.get("data");
                                    // Only the first element of data is read; an empty or missing
                                    // array leaves the flag as it was.
                                    if ((array != null) && (array.size() > 0)) {
                                        JSONObject obj = (JSONObject) array.get(0);
                                        if (obj != null) {
                                            Number flag = obj.getAsNumber("FLAG");
                                            if (flag != null) {
                                                // The flag is stored even when false, but only a
                                                // true value refreshes the item here; a false value
                                                // takes effect on the next visible refresh.
                                                certified = (1 == flag.intValue());
                                                if (certified) {
                                                    certifyItem.refreshVisibility();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
            }
        }
    }

    private void loadMineConfig() {
        PbFileService service = new PbFileService(mActivity);
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbMine.json");
        String content = service.readFileWithPath(path);
        // With no config file content, mineConfig stays null, accountVisible stays true and
        // accountType stays null, so no account row and no menu groups are built.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // The cast assumes the file's top level is a JSON object.
        mineConfig = (JSONObject) JSONValue.parse(content);
        parseAccountInfo();
        parseMineItems();
    }

    private void parseAccountInfo() {
        if (mineConfig != null) {
            JSONObject info = (JSONObject) mineConfig.get("accInfo");
            if (info != null) {
                String show = info.getAsString("show");
                if (!TextUtils.isEmpty(show)) {
                    accountVisible = "1".equalsIgnoreCase(show);
                }
                // Both values may be null when missing; a null url falls back to a default page on
                // click, and a null type adds no account row.
                accountUrl = info.getAsString("url");
                accountType = info.getAsString("type");
            }
        }
    }

    private void parseMineItems() {
        if (mineConfig != null) {
            // mineItems is read as an array of arrays: each inner array is one visual group of
            // item objects.
            mineItemGroups = (JSONArray) mineConfig.get("mineItems");
        }
    }

    private void setupAccountItem() {
        if (!accountVisible) {
            return;
        }

        // Type "1" builds the phone row and "2" the HQ row; any other value adds nothing.
        if ("1".equalsIgnoreCase(accountType)) {
            setupPhoneAccountItem();
        } else if ("2".equalsIgnoreCase(accountType)) {
            setupHqAccountItem();
        }
    }

    private void setupHqAccountItem() {
        // The row is created and added to the layout only once; the repeated calls made on every
        // refresh just update its title, thumbnail and click listener.
        if (userItem == null) {
            userItem = new PbMenuItemText(mActivity);
            userItem.setRootHeight(PbViewTools.dip2px(mActivity, 90.0f));
            userItem.setDividerOuter(true);
            contentLayout.addView(userItem);
            userItem.setThumbSize(PbViewTools.dip2px(mActivity, 60.0f), PbViewTools.dip2px(mActivity, 60.0f));
            userItem.setThumbResource(R.drawable.pb_mine_default_icon);
        }

        if (PbGlobalData.getInstance().isHQAccLogin()) {
            // A new click listener replaces the old one on each refresh, so the target always
            // matches the current login state.
            userItem.setTitleText(PbGlobalData.getInstance().getJGAccount());
            userItem.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PbWaiPanHQSettingActivity.class);
                    startActivity(intent);
                }
            }));
        } else {
            userItem.setTitleText("未登录");
            userItem.setThumbResource(R.drawable.pb_mine_default_icon);
            userItem.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PbHQLoginActivity.class);
                    startActivity(intent);
                }
            }));
        }
    }

    private void setupPhoneAccountItem() {
        if (userItem == null) {
            userItem = new PbMenuItemText(mActivity);
            userItem.setRootHeight(PbViewTools.dip2px(mActivity, 90.0f));
            userItem.setDividerOuter(true);
            contentLayout.addView(userItem);
            userItem.setThumbSize(PbViewTools.dip2px(mActivity, 60.0f), PbViewTools.dip2px(mActivity, 60.0f));
            userItem.setThumbResource(R.drawable.pb_mine_default_icon);
        }

        // An empty number shows the not-logged-in placeholder and default thumbnail, and leaves
        // lastPhoneNum unchanged.
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            //没有手机号
            userItem.setTitleText("未登录");
            userItem.setThumbResource(R.drawable.pb_mine_default_icon);
        } else {
            // Avatar rules: at the sentinel the avatar is loaded; for a different number the old
            // picture is first replaced by the default, then loaded; for the same number nothing
            // is requested.
            if (NO_PHONE_TAG.equalsIgnoreCase(lastPhoneNum)) {
                loadAvatar(phoneNum);
            } else if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equalsIgnoreCase(lastPhoneNum)) {
                userItem.setThumbResource(R.drawable.pb_mine_default_icon);
                loadAvatar(phoneNum);
            }
            lastPhoneNum = phoneNum;

            StringBuilder title = new StringBuilder();
            // Masks positions 3 to 6. For example, "13812345678" becomes "138****5678"; a shorter
            // number such as "12345" becomes "123**".
            if (phoneNum.length() >= 7) {
                //正常手机号
                for (int i = 0; i < phoneNum.length(); i++) {
                    if ((i >= 3) && (i <= 6)) {
                        title.append("*");
                    } else {
                        title.append(phoneNum.charAt(i));
                    }
                }
            } else {
                //其他情况，第4位起显示为*
                for (int i = 0; i < phoneNum.length(); i++) {
                    if (i >= 3) {
                        title.append("*");
                    } else {
                        title.append(phoneNum.charAt(i));
                    }
                }
            }
            userItem.setTitleText(title.toString());
        }

        userItem.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second guard on top of the one-time listener; the click is dropped when the
                // base fragment does not allow it.
                if (!PbBaseFragment.isClickAllowed())
                    return;

                String certifyToken = PbGlobalData.getInstance().getCloudCertifyToken();
                if ((certifyToken != null) && !certifyToken.isEmpty()) {
                    String url = accountUrl;
                    if (TextUtils.isEmpty(url)) {
                        // Used when the config gives no account URL.
                        url = "pobo:uncheck=0&pageId=905002&url=web1/modules/mine/index.html#/userInfo";
                    }
                    webViewTool.jumpToNative(mActivity, url);
                    // Resetting to the sentinel forces an avatar reload on the next refresh, so a
                    // picture changed on the account page shows up on return.
                    lastPhoneNum = NO_PHONE_TAG;
                } else {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                }
            }
        }));
    }

    private void loadAvatar(String phone) {
        // Does nothing when the config center has no info URL. The request body is built from the
        // stored cloud user id and token.
        final String url = PbGlobalData.getInstance().readFromConfigCenter("mine", "infoUrl");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        // Keeps the avatar request short so a slow server only delays the picture, not the screen.
        client.setTimeout(2000);
        JSONObject params = new JSONObject();
        // The body serialises as {"func":"109","data":[{"userId":...,"token":...}]}.
        params.put("func", "109");
        JSONArray array = new JSONArray();
        JSONObject temp = new JSONObject();
        temp.put("userId", PbGlobalData.getInstance().getCloudCertifyUserId());
        temp.put("token", PbGlobalData.getInstance().getCloudCertifyToken());
        array.add(temp);
        params.put("data", array);

        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toJSONString(), "utf-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");

            // The handler is given both spellings of the JSON content type, with and without a
            // space before charset.
            String[] contentTypes = new String[]{
                    "application/json;charset=UTF-8",
                    "application/json; charset=UTF-8"
            };
            client.post(mActivity, url, entity, "application/json", new PbBinaryHttpResponseHandler(contentTypes) {
                @Override
                protected void handleMessage(Message message) {
                    try
                    {
                        // Any exception thrown while the base handler dispatches the message is
                        // logged and swallowed here.
                        super.handleMessage(message);
                    } catch (Exception e) {
                        PbLog.d("==>头像请求响应失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    super.onSuccess(statusCode, binaryData);

                    // The bytes are turned into text with the platform default charset before JSON
                    // parsing.
                    JSONObject jsonObject = (JSONObject) JSONValue.parse(new String(binaryData));
                    String errorMsg = "==>头像请求响应失败, onSuccess";

                    if (jsonObject == null) {
                        PbLog.d(errorMsg);
                    } else {
                        if (!"0".equalsIgnoreCase(jsonObject.getAsString("retHead"))) {
                            String info = jsonObject.getAsString("desc");
                            errorMsg = TextUtils.isEmpty(info) ? errorMsg : (errorMsg + ", " + info);
                            PbLog.d(errorMsg);
                        } else {
                            JSONArray array = (JSONArray) jsonObject.get("data");
                            if ((array != null) && (array.size() > 0)) {
                                JSONObject obj = (JSONObject) array.get(0);
                                if (obj != null) {
                                    String image = obj.getAsString("image");
                                    if (!TextUtils.isEmpty(image)) {
                                        // The image value must split on commas into exactly two
                                        // parts; the second part is taken as Base64 data, and any
                                        // other shape is ignored.
                                        String[] splits = image.split(",");
                                        if ((splits != null) && (splits.length == 2)) {
                                            // NO_WRAP decodes the data as a single unbroken line.
                                            byte[] data = Base64.decode(splits[1], Base64.NO_WRAP);
                                            if ((data != null) && (data.length != 0)) {
                                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                                RoundedBitmapDrawable avatar = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                                // setCircular crops the bitmap into a circle for the
                                                // round avatar.
                                                avatar.setCircular(true);

                                                // The row is checked again because the response
                                                // arrives asynchronously.
                                                if (userItem != null) {
                                                    userItem.setThumbDrawable(avatar);
                                                    PbLog.d("==>头像请求响应成功, onSuccess");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    PbLog.e("==>头像请求响应失败, onFailure");
                }
            });
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            PbLog.e("==>头像请求响应失败, onException");
        }
    }

    /**
     * Builds one MenuGroup per non-empty inner array, adding its divider and item views to
     * contentLayout in config order. Null or empty inner arrays add nothing and are not stored.
     */
    private void buildMenuGroups() {
        if ((mineItemGroups != null) && (mineItemGroups.size() > 0)) {
            menuGroups = new ArrayList<>();
            for (int i = 0; i < mineItemGroups.size(); i++) {
                MenuGroup group = new MenuGroup();
                JSONArray array = (JSONArray) mineItemGroups.get(i);
                if ((array != null) && (array.size() > 0)) {
                    // The divider goes in before the group's items, giving a separator with a top
                    // margin above each group.
                    contentLayout.addView(group.divider);
                    for (int j = 0; j < array.size(); j++) {
                        JSONObject obj = (JSONObject) array.get(j);
                        if (obj != null) {
                            String name = obj.getAsString("name");
                            String url = obj.getAsString("url");
                            String certify = obj.getAsString("needLoginCertify");
                            String icon = obj.getAsString("img");
                            MenuItem item;
                            // Only the last item of a group gets the outer divider style; the
                            // others get the inner one.
                            if (j == (array.size() - 1)) {
                                item = new MenuItem(name, icon, url, certify, true);
                            } else {
                                item = new MenuItem(name, icon, url, certify);
                            }

                            group.addItem(item);
                            contentLayout.addView(item.itemView);
                            // Remembers the gated item so queryAccountFlag can refresh it once the
                            // flag arrives.
                            if ("2".equalsIgnoreCase(certify)) {
                                certifyItem = item;
                            }
                        }
                    }

                    menuGroups.add(group);
                }
            }
        }
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume on a hidden fragment skips the refresh; onHiddenChanged runs it when the
        // fragment is shown again.
        if (!isHidden()) {
            refreshOnVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshOnVisible();
        }
    }

    private void refreshOnVisible() {
        // The account row is refreshed first, then the menu rows use the current token and flag,
        // then the flag query may re-show the gated item later.
        setupAccountItem();
        refreshMenuGroups();
        queryAccountFlag();
    }

    private void refreshMenuGroups() {
        if (menuGroups != null) {
            for (MenuGroup group : menuGroups) {
                // Visibility is reset for every item first, then the guide attributes are
                // re-applied.
                group.refreshItems();
                group.applyGuides();
            }
        }
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();

        // Theme updates go to the header, the user layout, the account row and each group, which
        // in turn passes them to its items and divider.
        userLayout.onThemeChanged();

        if (userItem != null) {
            userItem.onThemeChanged();
        }

        if (menuGroups != null) {
            for (MenuGroup group : menuGroups) {
                group.onThemeChanged();
            }
        }
    }

    @Override
    public void onOtherMessage(int iMsgId, Bundle messageBundle) {
        // Only message id 5000 is handled. Its bundle is checked for three keys in order: a custom
        // open-account value, which returns early, then a named open-account action, then a
        // customer-service value. The last two can both run for the same message.
        if (iMsgId == 5000) {
            String iAccount = messageBundle.getString("Pbkey_H5_Custom_Open_Account");
            if ((null != iAccount) && !iAccount.isEmpty()) {
                Bundle bundle = new Bundle();
                // The custom value is split into bundle entries, from which the three parameters
                // are read; any of them may be null if absent.
                PbH5Utils.putIntoBundle(iAccount, bundle);
                String yyb = bundle.getString("yyb");
                String qdh = bundle.getString("qdh");
                String phoneNum = bundle.getString("phoneNum");
                PbOpenAccountUtil.procFutureOpenAccountWithParams(mActivity, yyb, qdh, phoneNum);
                return;
            }

            iAccount = messageBundle.getString("Pbkey_H5_Open_Account");
            if ((null != iAccount) && !iAccount.isEmpty()) {
                // Values are compared ignoring case; an unknown value does nothing.
                if (iAccount.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                    PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(getActivity()));
                } else if (iAccount.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                    PbOpenAccountUtil.procZqOpenAccount(getActivity());
                } else if (iAccount.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                    PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp1().packageName,
                            PbGlobalData.getInstance().getThirdApp1().noticeInfo, PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                } else if (iAccount.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                    PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp2().packageName,
                            PbGlobalData.getInstance().getThirdApp2().noticeInfo, PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                }
            }

            iAccount = messageBundle.getString("Pbkey_H5_Customer_Service");
            if ((null != iAccount) && !iAccount.isEmpty()) {
                // The chat check comes first, so a value containing both markers opens chat.
                // replace removes every occurrence of the marker; for example, "tel4001234567"
                // dials "4001234567".
                if (iAccount.contains("qq")) {
                    iAccount = iAccount.replace("qq","");
                    openQq(iAccount);
                } else if (iAccount.contains("tel")) {
                    iAccount = iAccount.replace("tel","");
                    dialPhone(iAccount);
                }
            }
        }
    }

    private void dialPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void openQq(String number) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1";
            // The number fills the uin parameter of the chat URI.
            url = String.format(url, number);
            // When no installed app handles this URI, startActivity throws
            // ActivityNotFoundException, and the catch below shows an install hint.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            //设备没有安装qq应用
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDataAllReturn(int type, int netID, int num, long seq,
                                int idcount, JSONObject jsData) {

    }

    @Override
    public void onDataPush(int type, int netID, int num, long seq, int idcount,
                           JSONObject jsData) {
    }

    @Override
    public void onDataCurStatus(int type, int netID, int num, long seq,
                                int idcount, JSONObject jsData) {

    }

    /**
     * One visual group of menu rows together with the thin divider that precedes it; it forwards
     * refresh, guide and theme calls to each of its items.
     */
    class MenuGroup implements PbOnThemeChangedListener {
        public ArrayList<MenuItem> items = new ArrayList<>();
        public PbThemeView divider = new PbThemeView(mActivity);

        public MenuGroup() {
            // The divider is 0.5 dp tall, spans the full width and has a 10 dp top margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 0.5f));
            params.setMargins(0, PbViewTools.dip2px(mActivity, 10.0f), 0, 0);
            divider.setLayoutParams(params);
            divider.setBgColor("c_22_5");
        }

        public void addItem(MenuItem item) {
            items.add(item);
        }

        public void refreshItems() {
            for (MenuItem item : items) {
                item.refreshVisibility();
            }
        }

        public void applyGuides() {
            for (MenuItem item : items) {
                item.applyGuide();
            }
        }

        @Override
        public void onThemeChanged() {
            if (items != null) {
                for (MenuItem item : items) {
                    item.onThemeChanged();
                }
            }

            if (divider != null) {
                divider.onThemeChanged();
            }
        }
    }

    /**
     * One config-driven menu row. It keeps the raw config strings and its own PbMenuItemText view,
     * which buildMenuGroups adds to the layout.
     */
    class MenuItem implements PbOnThemeChangedListener {
        public String title;
        public String jumpUrl;
        public String needCertify;
        public String iconUrl;
        public PbMenuItemText itemView;

        public MenuItem(String title, String iconUrl, String jumpUrl, String needCertify) {
            this(title, iconUrl, jumpUrl, needCertify, false);
        }

        /**
         * outer selects the divider style; buildMenuGroups passes true only for the last item of a
         * group.
         */
        public MenuItem(String title, String iconUrl, String jumpUrl, String needCertify, boolean outer) {
            this.title = title;
            this.jumpUrl = jumpUrl;
            this.needCertify = needCertify;
            this.iconUrl = iconUrl;

            itemView = new PbMenuItemText(mActivity);
            itemView.setTitleText(title);
            if (outer) {
                itemView.setDividerOuter(true);
            } else {
                itemView.setDividerOuter(false);
            }
            // Clicks log a statistics event with the row title and then open jumpUrl through the
            // web-view tool.
            itemView.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the trade-settings row marks its guide as shown.
                    if (title.contains("交易设置")) {
                        itemView.setGuideShowed();
                    }

                    PbBaiduMonitor.onEvent(mActivity, mActivity.getString(R.string.statis_id_mine), title);
                    webViewTool.jumpToNative(mActivity, jumpUrl);
                }
            }));

            // The icon and guide are applied at construction, so the row is complete before it is
            // added to the layout.
            refreshIcon();
            applyGuide();
        }

        @Override
        public void onThemeChanged() {
            if (itemView != null) {
                // The icon file name depends on the current theme, so it is reloaded before the
                // view re-themes itself.
                refreshIcon();
                itemView.onThemeChanged();
            }
        }

        public void refreshIcon() {
            StringBuilder iconUrl = new StringBuilder();
            // With img "trade" under the black theme, the path is the files dir, then CONF_PATH,
            // then "/pbImage/trade_Theme_Black.png".
            String path = mActivity.getFilesDir() + PbGlobalData.CONF_PATH + "/pbImage/";
            iconUrl.append(path);
            iconUrl.append(this.iconUrl);
            if (PbThemeManager.getInstance().isBlackTheme()) {
                iconUrl.append("_Theme_Black.png");
            } else {
                iconUrl.append("_Theme_White.png");
            }
            Drawable iconDrawable = Drawable.createFromPath(iconUrl.toString());
            itemView.setThumbSize(PbViewTools.dip2px(mActivity, 20.0f), PbViewTools.dip2px(mActivity, 20.0f));
            itemView.setThumbDrawable(iconDrawable);
        }

        public void refreshVisibility() {
            if (itemView != null) {
                // Rules: "1" shows the row only when the cloud token is non-null and non-empty;
                // "2" requires a non-null token and a true certified flag; any other value, null
                // included, always shows it.
                if ("1".equalsIgnoreCase(needCertify)) {
                    String certifyToken = PbGlobalData.getInstance().getCloudCertifyToken();
                    if ((certifyToken != null) && !certifyToken.isEmpty()) {
                        itemView.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                } else if ("2".equalsIgnoreCase(needCertify)) {
                    String certifyToken = PbGlobalData.getInstance().getCloudCertifyToken();
                    if ((certifyToken != null) && certified) {
                        itemView.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                } else {
                    itemView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void applyGuide() {
            // Only rows whose title contains the trade-settings text get the guide spot
            // attributes; other rows are left unchanged.
            if (title.contains("交易设置")) {
                itemView.setGuidePrefAttrs("hq_detail_guide", "pb_mine_trade_setting_spot", false);
            }
        }
    }
}
