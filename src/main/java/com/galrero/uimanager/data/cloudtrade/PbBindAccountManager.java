/*
 * Binds the current trade account to a cloud condition-order service and sends condition-order
 * requests and queries to it over one of two transports. One transport relays requests through the
 * trade connection as function 6601 messages; the other calls the service directly over HTTP
 * through BaseHttpBuilder on RxJava executors, and isSocketSupported picks between them on every
 * call. A relayed request stores its callback in callbacks under its request code, and it
 * completes only when processTJDMsg is given the matching trade message; otherwise a 21-second
 * timer fires onTimeOut. Per-account bind state lives in BindUserInfo sets grouped by login type,
 * which initCurrentUserInfo fills and every status setter and lookup reads. Failures reach
 * handException, which shows prompts through the BindingPropDialog and notifies the one-shot
 * OnBindingAccount listener.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.config.local.PbCacheManager;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.cloudtrade.interfaces.PbCloudRequestInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Process-wide singleton reached through getInstance. Most public entry points check cloud login,
 * the cloud trade URL and the cached bind entry before doing anything, and they return quietly
 * when a check fails.
 */
public class PbBindAccountManager {
   public static final String BINDID = "bindID";
   /**
    * Same action string that sendBindCompleteBroadcast sets, so receivers of the local broadcast
    * can filter on this constant.
    */
   public static final String BIND_COMPLETE_ACTION = "bind_complete";
   /**
    * Prompt text used by processTJDMsg when a failed relayed response carries no message of its
    * own.
    */
   public static final String DEFAULT_ERROR_MSG = "云服务器连接失败，请稍后重试";
   /**
    * Result-map keys written by bindByHttpAsync and read back by handleBindResult; both sides use
    * the same literal strings.
    */
   static final String KEY_USER_INFO = "userInfo";
   static final String KEY_OPERATION = "operation";
   /**
    * Method names that match the literals callers pass to submitSocketRequest; sendTradeRequest
    * copies the method into the request unchanged.
    */
   static final String METHOD_POST = "POST";
   static final String METHOD_GET = "GET";
   static final String METHOD_PUT = "PUT";
   static final String METHOD_DELETE = "DELETE";
   /**
    * Volatile so that the double-checked locking in getInstance never hands another thread a
    * reference to a partly built instance.
    */
   private static volatile PbBindAccountManager instance;
   /**
    * Value of message.what that processTJDMsg treats as a response carrying data; any other what
    * value except 1003 is left unconsumed.
    */
   private static final int MSG_WHAT_RESPONSE = 1000;
   /**
    * Delay before the timer scheduled in addCallback checks whether a relayed request is still
    * pending and times it out.
    */
   private static final int CALLBACK_TIMEOUT_MS = 21000;
   /**
    * Matches the bind flag literals passed to bindTradeAccountToCloud: "1" after a successful bind
    * and "2" after an unbind.
    */
   private static final String BIND_FLAG_BIND = "1";
   private static final String BIND_FLAG_UNBIND = "2";
   public static final String TAG = PbBindAccountManager.class.getName();
   /**
    * Receives every prompt and dialog; each show helper does nothing when this is null, so without
    * a dialog set, failures are only logged and reported to listeners.
    */
   private BindingPropDialog propDialog;
   /**
    * One-shot listener: every completion, cancel or error path calls it at most once and then sets
    * it to null, so it must be set again before each bind attempt.
    */
   private OnBindingAccount bindListener;
   /**
    * Public key from the last relayed registration response; it is stored here and pushed into the
    * trade service by updatePwdFromPublicKey.
    */
   String publicKey = "";
   /**
    * The no-argument Handler binds to the looper of whichever thread first calls getInstance; the
    * socket bind and password paths post onto it so that submitSocketRequest runs on that thread.
    */
   Handler handler = new Handler();
   /**
    * Runs the HTTP bind flow and the preparation step of the relayed bind and password changes.
    */
   private ExecutorService socketExecutor;
   /**
    * Runs the HTTP queries, the account list and the unbind and rebind flows.
    */
   private ExecutorService queryExecutor;
   /**
    * Fixed two-thread pool for the HTTP condition-order writes (new, revise, ZSKC and status
    * changes).
    */
   private ExecutorService httpExecutor;
   /**
    * Pending relayed requests keyed by buildCallbackKey; a ConcurrentHashMap because the timeout
    * timer and the message thread both read and remove entries.
    */
   private Map<String, PbCloudRequestInterface> callbacks;
   /**
    * Cached bind entries: the login type picks an insertion-ordered set, and within it entries are
    * matched on account, login type and account type, ignoring case.
    */
   private Map<String, LinkedHashSet<BindUserInfo>> bindUsersByLoginType;
   /**
    * Trade module service, looked up once in the constructor, that setBindStatus does not touch;
    * updatePwdFromPublicKey uses it to set the public key and fetch the encrypted password.
    */
   private PbTradeRequestService tradeService;

   /**
    * Runs once, inside getInstance. Both shared executors come from PbPublicExecutorServices, and
    * the HTTP write pool is created here.
    */
   private PbBindAccountManager() {
      this.socketExecutor = PbPublicExecutorServices.getPubService();
      this.queryExecutor = PbPublicExecutorServices.getPubService();
      this.httpExecutor = Executors.newFixedThreadPool(2);
      this.callbacks = new ConcurrentHashMap<>();
      this.bindUsersByLoginType = new ConcurrentHashMap<>();
      PbModuleObject moduleObj = new PbModuleObject();
      // queryModule fills moduleObj.mModuleObj, which is cast to the trade service; the cast
      // relies on the "PbModuleTrade" module object implementing PbTradeRequestService.
      PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObj);
      this.tradeService = (PbTradeRequestService)moduleObj.mModuleObj;
   }

   /**
    * Replaces any earlier listener; the next completion, cancel or error consumes it.
    */
   public void setOnBindListener(OnBindingAccount listener) {
      this.bindListener = listener;
   }

   public void setBindPropDialog(BindingPropDialog dialog) {
      this.propDialog = dialog;
   }

   /**
    * Tells every pending relayed request that it was disconnected before dropping them, so waiting
    * callers are released. Timers that fire later find no entry and only log.
    */
   private void clearCallbacks() {
      for (Map.Entry<String, PbCloudRequestInterface> entry : this.callbacks.entrySet()) {
         if (entry.getValue() != null) {
            PbLog.d(TAG, "clear existed callback:" + entry.getKey());
            entry.getValue().onDisconnect();
         }
      }

      this.callbacks.clear();
      PbLog.d(TAG, " clear all callback done. ");
   }

   /**
    * Completes a pending relayed request from a trade message and returns true when the message
    * was consumed. Only function 6601 messages whose request number has a registered callback
    * qualify. A what of 1000 is parsed into a response, an error or a stop, and a what of 1003
    * becomes onTimeOut. Every consumed path removes the callback, so the timeout timer later finds
    * nothing to do.
    */
   public boolean processTJDMsg(Message message) {
      Bundle data = message.getData();
      if (data == null) {
         return false;
      } else if (data.getInt("functionNO") != 6601) {
         return false;
      } else {
         // Same request number that sendTradeRequest returned and addCallback stored, so this
         // lookup pairs the reply with its callback.
         int requestNo = data.getInt("requestNO");
         PbCloudRequestInterface callback = this.getCallback(requestNo);
         PbLog.d(TAG, " processTJDMsg: " + data.toString());
         if (callback != null) {
            int what = message.what;
            if (what == MSG_WHAT_RESPONSE) {
               try {
                  // A missing jData object ends the request with onStop rather than onReturn.
                  JSONObject jData = (JSONObject)data.getSerializable("jData");
                  if (jData == null) {
                     callback.onStop();
                     this.removeCallback(requestNo);
                     return true;
                  }

                  // A negative value in field "1" is a relay-level failure: field "2" gives the
                  // prompt text, falling back to the default message when it is empty, and the
                  // callback's silence flag decides whether it is shown.
                  if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
                     String errorMsg = jData.getAsString("2");
                     if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = DEFAULT_ERROR_MSG;
                     }

                     this.handException(new ServerException(errorMsg, callback.isServerErrorKeepSilent()));
                     callback.onStop();
                     this.removeCallback(requestNo);
                     return true;
                  }

                  // The payload is the first element of the "data" array; its field "7153" holds
                  // the cloud response as a JSON string, which is parsed into the object given to
                  // the callback.
                  JSONArray dataArray = (JSONArray)jData.get("data");
                  if (dataArray != null && dataArray.size() > 0) {
                     JSONObject firstItem = (JSONObject)dataArray.get(0);
                     if (firstItem != null) {
                        JSONObject response = (JSONObject)JSONValue.parse(firstItem.getAsString("7153"));
                        // Callbacks that opt in have the cloud "code" checked. "0" passes through.
                        // "401" sets the current entry to status -18 and raises
                        // AuthTokenException. Any other code sets -14 and raises ServerException
                        // with text "msg: code"; for example, msg "busy" with code "5" becomes
                        // "busy: 5".
                        if (callback.isProcessServerError()) {
                           String code = response.getAsString("code");
                           BindUserInfo currentBindUser = this.getCurrentBindUser();
                           if (TextUtils.isEmpty(code) || !code.equals("0")) {
                              String msg = response.getAsString("msg");
                              if (code.equals("401")) {
                                 if (currentBindUser != null) {
                                    this.setBindStatus(currentBindUser, -18);
                                 }

                                 this.handException(new AuthTokenException(msg));
                              } else {
                                 if (currentBindUser != null) {
                                    this.setBindStatus(currentBindUser, -14);
                                 }

                                 String errorMsg = msg + ": " + code;
                                 this.handException(new ServerException(errorMsg, callback.isServerErrorKeepSilent()));
                              }

                              callback.onStop();
                              this.removeCallback(requestNo);
                              return true;
                           }
                        }

                        // Success path: the parsed object goes to onReturn and the entry is
                        // removed before returning.
                        callback.onReturn(response);
                        this.removeCallback(requestNo);
                        return true;
                     }
                  }
               } catch (Exception e) {
                  PbLog.d(TAG, " exception parse: " + e.getMessage());
               }

               // Reached after an exception, or when the data array is missing or empty or its
               // first item is null.
               callback.onStop();
               this.removeCallback(requestNo);
               return true;
            }

            // A what of 1003 reports the request as timed out, the same way the timer in
            // addCallback would.
            if (what == 1003) {
               callback.onTimeOut();
               this.removeCallback(requestNo);
               return true;
            }
         }

         // False when no callback is registered for the number or the what value is not handled,
         // so the caller can keep processing the message.
         return false;
      }
   }

   private PbCloudRequestInterface getCallback(int requestCode) {
      PbLog.d(TAG, " get call back:" + requestCode);
      // The key is built exactly as addCallback builds it; a mismatch would leave every response
      // unmatched.
      return this.callbacks.get(this.buildCallbackKey(requestCode));
   }

   private void removeCallback(int requestCode) {
      PbLog.d(TAG, " remove call back:" + requestCode);
      this.callbacks.remove(this.buildCallbackKey(requestCode));
   }

   /**
    * Registers the callback and arms a one-shot timer. Whichever runs first, the response in
    * processTJDMsg or the timer, removes the entry, and the other then finds nothing.
    */
   private void addCallback(int requestCode, PbCloudRequestInterface callback) {
      PbLog.d(TAG, " add call back:" + requestCode);
      this.callbacks.put(this.buildCallbackKey(requestCode), callback);
      // Fires a timeout for the request if no response removed the callback in time.
      PbPublicExecutorServices.delayTimerTask(new Runnable() {
         @Override
         public void run() {
            // Looked up again when the timer fires; an entry still present means no response
            // arrived within the delay.
            PbCloudRequestInterface pending = PbBindAccountManager.this.getCallback(requestCode);
            if (pending != null) {
               pending.onTimeOut();
               PbBindAccountManager.this.removeCallback(requestCode);
               PbLog.d(PbBindAccountManager.TAG, " timer task run: task is not done yet. remove it.");
            } else {
               PbLog.d(PbBindAccountManager.TAG, " timer task run:" + requestCode + " task is already done!");
            }

         }
      }, CALLBACK_TIMEOUT_MS);
   }

   /**
    * Drops pending requests and every cached entry. Afterwards getBindStatus reports -4 for a
    * logged-in user until initCurrentUserInfo adds an entry again.
    */
   public void clearBindUserInfo() {
      this.clearCallbacks();
      this.bindUsersByLoginType.clear();
   }

   /**
    * Runs the reset on socketExecutor rather than on the caller's thread.
    */
   public void onSuccessfulUnbound(String loginType, String accountType, String account) {
      this.socketExecutor.execute(() -> {
         this.clearBasicUserInfoAsync(loginType, accountType, account);
      });
   }

   private void clearBasicUserInfoAsync(String loginType, String accountType, String account) {
      this.clearBasicUserInfo(loginType, accountType, account);
   }

   /**
    * Double-checked locking: the unsynchronized read handles the common case, and the second read
    * inside the lock stops two threads from both building an instance.
    */
   public static PbBindAccountManager getInstance() {
      PbBindAccountManager manager = instance;
      if (manager == null) {
         synchronized(PbBindAccountManager.class) {
            manager = instance;
            if (manager == null) {
               manager = new PbBindAccountManager();
               instance = manager;
            }
         }
      }

      return manager;
   }

   /**
    * Starts probing the backup cloud trade URLs in the background; nothing happens when the list
    * is null or empty.
    */
   public void checkConditionServerUrl() {
      ArrayList urlBackList = PbGlobalData.getInstance().getCloudTradeUrlBackList();
      if (urlBackList != null && urlBackList.size() > 0) {
         PbPublicExecutorServices.getPubService().execute(() -> {
            this.probeServiceUrls(urlBackList);
         });
      }
   }

   /**
    * Tries each URL in list order with a 10-second connect timeout. The first one whose status
    * response has code "0" becomes the cloud trade URL, and the loop stops there. Failures and
    * exceptions move on to the next URL, and when none succeeds the current URL is kept.
    */
   private void probeServiceUrls(ArrayList<String> urls) {
      int size = urls.size();

      for (int i = 0; i < size; ++i) {
         String url = urls.get(i);

         try {
            PbLog.e("SKYTEST", "getServiceStatus i:" + i + "url=" + url);
            BaseHttpBuilder builder = CloudTradeInterface.getServiceStatus(url);
            if (builder != null) {
               builder.setConnectTimeout(10000);
            }

            // The null emitter and null entry mean a failure only returns null, with no error
            // emitted and no status written.
            JSONObject response = this.requestJson(builder, (String)null, "get", (ObservableEmitter)null, (BindUserInfo)null);
            if (response != null) {
               if ("0".equals(response.getAsString("code"))) {
                  PbLog.e("SKYTEST", "getServiceStatus succ:" + url);
                  PbGlobalData.getInstance().setCloudTradeUrl(url);
                  return;
               }

               PbLog.e("SKYTEST", "getServiceStatus fail:" + url);
            }
         } catch (Exception e) {
         }
      }
   }

   public void startBindingAccount() {
      this.startBindingAccount((BindingProgress)null);
   }

   /**
    * Picks the relayed or the HTTP bind flow each time it is called, so a change in TJD support
    * between calls switches transport.
    */
   public void startBindingAccount(BindingProgress progress) {
      if (this.isSocketSupported()) {
         this.startBindingAccountBySocket(progress);
      } else {
         this.startBindingAccountByHttp(progress);
      }

   }

   /**
    * Relayed bind start. It needs a cloud trade URL, a cloud token, a futures trade login and a
    * current user with a non-empty xwlb. Only a missing URL or xwlb produces a prompt, and only
    * when a progress UI was given; the other checks return quietly.
    */
   public void startBindingAccountBySocket(BindingProgress progress) {
      if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
         if (progress != null) {
            this.showErrorProp("暂不支持该功能");
         }

      } else if (!this.isCloudLoggedIn()) {
         return;
      } else if (!PbJYDataManager.getInstance().isFutureTradeLogin()) {
         return;
      } else {
         PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
         if (currentUser == null) {
            return;
         } else if (TextUtils.isEmpty(currentUser.getXwlb())) {
            if (progress != null) {
               this.showErrorProp("暂不支持该功能");
            }

         } else {
            // Refreshes the current account's cache entry before the lookup below, so the flow
            // always works on a fresh entry.
            this.initCurrentUserInfo();
            BindUserInfo bindUser = this.getCurrentBindUser();
            if (bindUser == null) {
               return;
            } else if (bindUser.isBinded()) {
               return;
            } else if (bindUser.bindStatus == -3 && !bindUser.isBindingTimeout()) {
               return;
            } else {
               this.showProgress(progress);
               // Status -3 also records lastBindingTime on bindUser, which is what the re-entry
               // check above reads.
               this.setBindStatus(bindUser, -3);
               // Step one registers with the cloud. Its onReturn chains step two, the binding
               // query, so the two requests are always sent in order.
               this.submitSocketRequest(CloudTradeInterface.postSocketRegistrationUrl(), "POST", CloudTradeInterface.getRegistrationParam(), new PbCloudRequestInterface() {
                  @Override
                  public void onReturn(JSONObject response) {
                     BindUserInfo currentBindUser = PbBindAccountManager.this.getCurrentBindUser();
                     if (response == null) {
                        PbBindAccountManager.this.setBindStatus(currentBindUser, -99);
                     } else {
                        // A non-empty key is pushed into the trade service and the encrypted
                        // password is recomputed before the query, so a later password push sends
                        // a value built with the new key.
                        PbBindAccountManager.this.publicKey = response.getAsString("publicKey");
                        if (!TextUtils.isEmpty(PbBindAccountManager.this.publicKey)) {
                           PbBindAccountManager.this.updatePwdFromPublicKey(currentBindUser, PbBindAccountManager.this.publicKey);
                        }

                        PbBindAccountManager.this.getBindingQueryBySocket(bindUser, progress);
                     }
                  }

                  @Override
                  public void onStop() {
                     PbBindAccountManager.this.setBindStatus(bindUser, -99);
                     PbBindAccountManager.this.dismissProgress(progress);
                  }

                  @Override
                  public boolean isServerErrorKeepSilent() {
                     // Server errors stay silent when no progress UI was given, which treats
                     // progress-less calls as background binds.
                     return progress == null;
                  }
               });
            }
         }
      }
   }

   /**
    * Asks the cloud for this cloud user's bindings. A server entry matching login type, account
    * and account type (ignoring case) copies its bind fields into bindUser, sets status 0, pushes
    * the password when there is one, reports flag "1" to cloud certify, broadcasts completion and
    * fires the listener. With no match, or an empty or missing list, the status becomes -20 and
    * the bind dialog is offered.
    */
   public void getBindingQueryBySocket(BindUserInfo bindUser, BindingProgress progress) {
      this.submitSocketRequest(CloudTradeInterface.getSocketBindingUrl(bindUser), "GET", (String)null, new PbCloudRequestInterface() {
         @Override
         public void onReturn(JSONObject response) {
            PbBindAccountManager.this.dismissProgress(progress);
            if (response == null) {
               PbBindAccountManager.this.setBindStatus(bindUser, -99);
            } else {
               JSONArray result = (JSONArray)response.get("result");
               if (result == null || result.size() < 1) {
                  PbBindAccountManager.this.setBindStatus(bindUser, -20);
                  PbBindAccountManager.this.showBindDialog(false, (String)null, "是否绑定当前交易账号", "绑定", bindUser);
                  return;
               }

               for (int i = 0; i < result.size(); ++i) {
                  JSONObject item = (JSONObject)result.get(i);
                  String bindId = item.getAsString("bindID");
                  String loginType = item.getAsString("loginType");
                  String account = item.getAsString("account");
                  String type = item.getAsString("type");
                  // The seat group fields are read here but not stored; getBindAccountsBySocket is
                  // where they are kept.
                  item.getAsString("seatGroup");
                  item.getAsString("seatGroupName");
                  String agreementId = item.getAsString("agreementId");
                  String agreementTplId = item.getAsString("agreementTplId");
                  int unDoneCnt = PbSTD.StringToInt(item.getAsString("unDoneCnt"));
                  if (bindUser.loginType.equalsIgnoreCase(loginType) && bindUser.tradeAccount.equalsIgnoreCase(account) && bindUser.type.equalsIgnoreCase(type)) {
                     bindUser.bindId = bindId;
                     bindUser.agreementId = agreementId;
                     bindUser.agreementTplId = agreementTplId;
                     bindUser.unDoneCnt = unDoneCnt;
                     PbBindAccountManager.this.setBindStatus(bindUser, 0);
                     // The password push is fire-and-forget; its callback ignores the result, so a
                     // failed push does not change the bind status.
                     if (!TextUtils.isEmpty(bindUser.pwd.trim())) {
                        PbBindAccountManager.this.changePwdBySocket(bindUser);
                     }

                     PbBindAccountManager.this.setBindStatus(bindUser, 0);
                     PbBindAccountManager.this.bindTradeAccountToCloud(bindUser.id, bindUser.token, bindUser.tradeAccount, bindUser.type, "1", (AccountBindListener)null);
                     PbBindAccountManager.this.sendBindCompleteBroadcast();
                     if (PbBindAccountManager.this.bindListener != null) {
                        PbBindAccountManager.this.bindListener.onBindingComplete();
                        PbBindAccountManager.this.bindListener = null;
                     }
                     return;
                  }
               }

               PbBindAccountManager.this.setBindStatus(bindUser, -20);
               PbBindAccountManager.this.showBindDialog(false, (String)null, "是否绑定当前交易账号", "绑定", bindUser);
            }

         }

         @Override
         public void onStop() {
            PbBindAccountManager.this.setBindStatus(bindUser, -99);
            PbBindAccountManager.this.dismissProgress(progress);
         }
      });
   }

   /**
    * True when the trade connection for the current cid is up; submitSocketRequest checks this
    * before every relayed send.
    */
   public boolean isTradeConnected() {
      return PbJYDataManager.getInstance().wtPrehandleTradeConnected(PbJYDataManager.getInstance().getCurrentCid());
   }

   public int submitSocketRequest(String url, String method, String param, PbCloudRequestInterface callback) {
      return this.submitSocketRequest(url, method, param, (String)null, callback);
   }

   /**
    * Returns the request code, or -1 with onDisconnect already called when the trade link is down.
    * A negative code from the send also triggers onDisconnect. Only a non-negative code registers
    * the callback and its timeout, and processTJDMsg must then receive the reply.
    */
   public int submitSocketRequest(String url, String method, String param, String head, PbCloudRequestInterface callback) {
      if (!this.isTradeConnected()) {
         PbLog.d(TAG, "submit socket request failed. *Socket Disconnect* :" + url);
         callback.onDisconnect();
         return -1;
      } else {
         int requestCode = this.sendTradeRequest(url, method, param, head);
         if (requestCode >= 0) {
            this.addCallback(requestCode, callback);
            PbLog.d(TAG, "submit socket request: url:" + url + " method:" + method + " \n reqCode:" + requestCode);
         } else {
            PbLog.d(TAG, "submit socket request failed. *Socket Close* :" + url);
            callback.onDisconnect();
         }

         return requestCode;
      }
   }

   /**
    * Every relayed callback key uses the same 6601 prefix, so request codes alone tell entries
    * apart.
    */
   private String buildCallbackKey(int requestCode) {
      return "6601_" + requestCode;
   }

   /**
    * Packs the request into JSON: method under "7149", URL under "7150", parameters under "7151"
    * only when non-empty, and headers from CloudTradeInterface.appendHead under "7152". It is sent
    * with WTRequest as function 6601 on the current cid. A cid of zero or less sends nothing and
    * returns -1.
    */
   private int sendTradeRequest(String url, String method, String param, String head) {
      int currentCid = PbJYDataManager.getInstance().getCurrentCid();
      int requestCode = -1;
      if (currentCid > 0) {
         JSONObject request = new JSONObject();
         request.put("7149", method);
         request.put("7150", url);
         if (!TextUtils.isEmpty(param)) {
            request.put("7151", param);
         }

         request.put("7152", CloudTradeInterface.appendHead(head));
         String requestJson = request.toJSONString();
         requestCode = PbTradeController.getInstance().WTRequest(1000, 1000, currentCid, 6601, requestJson);
      }

      return requestCode;
   }

   /**
    * Re-encrypts the stored password with the key already set in the trade service (no new key)
    * and pushes it over the active transport. It does nothing unless isBindQueryReady, and it
    * skips the push when the password trims to empty.
    */
   public void changeTJDPwd() {
      if (this.isBindQueryReady()) {
         BindUserInfo currentBindUser = this.getCurrentBindUser();
         this.updatePwdFromPublicKey(currentBindUser, (String)null);
         if (!TextUtils.isEmpty(currentBindUser.pwd.trim())) {
            if (this.isSocketSupported()) {
               this.changePwdBySocket(currentBindUser);
            } else {
               this.changePwdByHttp(currentBindUser);
            }

         }
      }
   }

   /**
    * Copies the password, seat number and bind id before the async step, so later changes to info
    * do not affect the request body or URL.
    */
   private void changePwdByHttp(BindUserInfo info) {
      String pwd = info.pwd;
      String seatNumber = info.seatNumber;
      String bindId = info.bindId;
      // Nothing observes the outcome: the subscriber ignores values and the work reports failures
      // only through the null emitter it passes down.
      Observable.create((emitter) -> {
         this.putPwdModificationAsync(pwd, seatNumber, bindId, info, emitter);
      }).subscribeOn(Schedulers.from(this.socketExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).doOnSubscribe((disposable) -> {
         ignoreDisposable(disposable);
      }).subscribe((value) -> {
         ignoreValue(value);
      });
   }

   /**
    * Uses a null emitter and silent mode, so a failed modification only makes
    * requestJsonWithSilent return null; the stream then completes normally.
    */
   private void putPwdModificationAsync(String pwd, String seatNumber, String bindId, BindUserInfo info, ObservableEmitter emitter) throws Exception {
      try {
         String param = CloudTradeInterface.getBindingModificationParam(pwd, seatNumber);
         this.requestJsonWithSilent(CloudTradeInterface.putBindingModification(bindId), param, "put", (ObservableEmitter)null, info, true);
         emitter.onComplete();
      } catch (Exception e) {
      }

   }

   /**
    * Builds the URL and body on socketExecutor, then posts the send to the handler thread. The
    * callback is silent and ignores the outcome, so a failed push is never shown.
    */
   private void changePwdBySocket(BindUserInfo info) {
      this.socketExecutor.submit(new Runnable() {
         @Override
         public void run() {
            String url = CloudTradeInterface.putSocketBindingModification(info.bindId);
            String param = CloudTradeInterface.getBindingModificationParam(info);
            PbBindAccountManager.this.handler.post(new Runnable() {
               @Override
               public void run() {
                  PbCloudRequestInterface callback = new PbCloudRequestInterface() {
                     @Override
                     public boolean isServerErrorKeepSilent() {
                        return true;
                     }

                     @Override
                     public void onReturn(JSONObject response) {
                     }

                     @Override
                     public void onStop() {
                     }
                  };
                  PbBindAccountManager.this.submitSocketRequest(url, "PUT", param, callback);
               }
            });
         }
      });
   }

   /**
    * Reads TJD support from PbJYDataManager on every call; every public dual-transport method
    * branches on it.
    */
   private boolean isSocketSupported() {
      boolean supportTJD = PbJYDataManager.getInstance().isSupportTJD();
      PbLog.d(TAG, "isSocketOpen:" + supportTJD);
      return supportTJD;
   }

   /**
    * HTTP bind start with the same checks and silent returns as the relayed version. The work runs
    * in bindByHttpAsync on socketExecutor, and results, errors and completion are handled on the
    * main thread.
    */
   public void startBindingAccountByHttp(BindingProgress progress) {
      if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
         if (progress != null) {
            this.showErrorProp("暂不支持该功能");
         }

      } else if (!this.isCloudLoggedIn()) {
         return;
      } else if (!PbJYDataManager.getInstance().isFutureTradeLogin()) {
         return;
      } else {
         PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
         if (currentUser == null) {
            return;
         } else if (TextUtils.isEmpty(currentUser.getXwlb())) {
            if (progress != null) {
               this.showErrorProp("暂不支持该功能");
            }

         } else {
            this.initCurrentUserInfo();
            BindUserInfo currentBindUser = this.getCurrentBindUser();
            if (currentBindUser == null) {
               return;
            } else if (currentBindUser.isBinded()) {
               return;
            } else if (currentBindUser.bindStatus == -3 && !currentBindUser.isBindingTimeout()) {
               return;
            } else {
               // observeOn with delayError false and a buffer of 100 delivers an error without
               // waiting for queued values.
               Observable.<HashMap<String, Object>>create((emitter) -> {
                  this.bindByHttpAsync(currentBindUser, progress, emitter);
               }).subscribeOn(Schedulers.from(this.socketExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).doOnSubscribe((disposable) -> {
                  // doOnSubscribe runs on the subscribing thread before the work is scheduled, so
                  // the progress UI shows before any request starts.
                  this.showProgressAsync(progress, disposable);
               }).subscribe((resultMap) -> {
                  this.handleBindResult(progress, resultMap);
               }, (error) -> {
                  this.handleBindError(progress, error);
               }, () -> {
                  this.dismissProgressAsync(progress);
               });
            }
         }
      }
   }

   /**
    * Runs registration, then the binding query, then applies the public key, then matches the
    * result against the entry. It emits one result map whose "operation" value tells
    * handleBindResult which branch to take. When either request fails, requestJsonWithSilent has
    * already emitted the error and set -11, -12, -14 or -18, and this method then overwrites that
    * with -99.
    */
   private void bindByHttpAsync(BindUserInfo info, BindingProgress progress, ObservableEmitter<HashMap<String, Object>> emitter) throws Exception {
      HashMap<String, Object> resultMap = new HashMap<>();
      resultMap.put("userInfo", info);
      this.setBindStatus(info, -3);

      try {
         String registrationParam = CloudTradeInterface.getRegistrationParam();
         // Silent when no progress UI was given; the same flag is passed to the binding query.
         JSONObject registration = this.requestJsonWithSilent(CloudTradeInterface.postRegistration(), registrationParam, "post", emitter, info, progress == null);
         if (registration == null) {
            this.setBindStatus(info, -99);
            return;
         }

         JSONObject bindingQuery = this.requestJsonWithSilent(CloudTradeInterface.getBindingQuery(info), (String)null, "get", emitter, info, progress == null);
         if (bindingQuery == null) {
            this.setBindStatus(info, -99);
            return;
         }

         // The key is applied only after both requests have succeeded, so a failed query leaves
         // the trade service's key unchanged.
         String key = registration.getAsString("publicKey");
         if (!TextUtils.isEmpty(key)) {
            this.updatePwdFromPublicKey(info, key);
         }

         JSONArray result = (JSONArray)bindingQuery.get("result");
         // An empty binding list means the account is not bound yet, so the user is asked to bind
         // it.
         if (result.size() < 1) {
            resultMap.put("operation", "bindCurrentAccount");
            emitter.onNext(resultMap);
            emitter.onComplete();
            return;
         }

         for (int i = 0; i < result.size(); ++i) {
            JSONObject item = (JSONObject)result.get(i);
            String bindId = item.getAsString("bindID");
            String loginType = item.getAsString("loginType");
            String account = item.getAsString("account");
            String type = item.getAsString("type");
            item.getAsString("seatGroup");
            item.getAsString("seatGroupName");
            String agreementId = item.getAsString("agreementId");
            String agreementTplId = item.getAsString("agreementTplId");
            int unDoneCnt = PbSTD.StringToInt(item.getAsString("unDoneCnt"));
            // Same case-insensitive three-field match as the relayed query flow.
            if (info.loginType.equalsIgnoreCase(loginType) && info.tradeAccount.equalsIgnoreCase(account) && info.type.equalsIgnoreCase(type)) {
               info.bindId = bindId;
               info.agreementId = agreementId;
               info.agreementTplId = agreementTplId;
               info.unDoneCnt = unDoneCnt;
               this.setBindStatus(info, 0);
               if (!TextUtils.isEmpty(info.pwd.trim())) {
                  String modificationParam = CloudTradeInterface.getBindingModificationParam(info);
                  // The password modification uses a null emitter, so its failure cannot fail the
                  // bind stream.
                  this.requestJsonWithSilent(CloudTradeInterface.putBindingModification(info.bindId), modificationParam, "put", (ObservableEmitter)null, info, true);
               }

               this.setBindStatus(info, 0);
               // Tells handleBindResult that the account is already bound on the server.
               resultMap.put("operation", "explicitJumpingToCloudTradePage");
               emitter.onNext(resultMap);
               emitter.onComplete();
               return;
            }
         }

         resultMap.put("operation", "bindCurrentAccount");
         emitter.onNext(resultMap);
         emitter.onComplete();
      } catch (Exception e) {
         // Any exception, including a missing "result" array, sets -99 and emits an error whose
         // text includes the exception message, or "null" when there is none.
         e.printStackTrace();
         this.setBindStatus(info, -99);
         emitter.onError(new Throwable("绑定错误: 发生异常:" + (e.getMessage() == null ? "null" : e.getMessage())));
      }

   }

   private void showProgressAsync(BindingProgress progress, Disposable disposable) throws Exception {
      this.showProgress(progress);
   }

   /**
    * Runs on the main thread after the network work. It checks again that the cloud login still
    * holds (else -1) and that the current trade user still matches the entry (else -16), so a
    * result for an account the user has left is not applied. It then either completes the bind or
    * offers the bind dialog.
    */
   private void handleBindResult(BindingProgress progress, HashMap<String, Object> resultMap) throws Exception {
      this.dismissProgress(progress);
      BindUserInfo info = (BindUserInfo)resultMap.get("userInfo");
      if (!this.isCloudLoggedIn()) {
         this.setBindStatus(info, -1);
      } else {
         if (info != null && (!info.tradeAccount.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccount()) || !info.loginType.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getLoginType()) || !info.type.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccountType()))) {
            this.setBindStatus(info, -16);
         } else {
            String operation = (String)resultMap.get("operation");
            if ("explicitJumpingToCloudTradePage".equalsIgnoreCase(operation)) {
               this.setBindStatus(info, 0);
               this.bindTradeAccountToCloud(info.id, info.token, info.tradeAccount, info.type, "1", (AccountBindListener)null);
               this.sendBindCompleteBroadcast();
               if (this.bindListener != null) {
                  this.bindListener.onBindingComplete();
                  this.bindListener = null;
               }
            } else if ("bindCurrentAccount".equalsIgnoreCase(operation)) {
               this.setBindStatus(info, -20);
               this.showBindDialog(false, (String)null, "是否绑定当前交易账号", "绑定", info);
            }
         }
      }
   }

   /**
    * The error is surfaced only when a progress UI was given; background binds just close the
    * progress.
    */
   private void handleBindError(BindingProgress progress, Throwable error) throws Exception {
      this.dismissProgress(progress);
      if (progress != null) {
         this.handException(error);
      }

   }

   private void dismissProgressAsync(BindingProgress progress) throws Exception {
      this.dismissProgress(progress);
   }

   /**
    * Reports a bind ("1") or unbind ("2") to cloud certify at the certify root plus "accountBind".
    * A root ending in "/" gets "accountBind" appended, and any other root gets "/accountBind", so
    * "x/" and "x" both become "x/accountBind". The listener's onFinished runs whatever the
    * outcome: no root, empty or unparsable reply, failure or success.
    */
   public void bindTradeAccountToCloud(String uid, String token, String account, String accountType, String bindFlag, AccountBindListener listener) {
      String rootUrl = PbCloudCertifyManager.getInstance().getCloudCertifyRootUrl();
      if (TextUtils.isEmpty(rootUrl)) {
         if (listener != null) {
            listener.onFinished();
         }
      } else {
         String url;
         if (rootUrl.endsWith("/")) {
            url = rootUrl + "accountBind";
         } else {
            url = rootUrl + "/accountBind";
         }

         PbRequestParams params = new PbRequestParams();
         params.put("uid", uid);
         params.put("token", token);
         params.put("account", account);
         params.put("accountType", accountType);
         params.put("bindFlag", bindFlag);
         // Copy of the URL kept for the success log inside the handler.
         String requestUrl = url;
         (new PbAuthAsynHttpClient()).post(url, params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
               super.onSuccess(response);
               if (response != null && !response.isEmpty()) {
                  try {
                     JSONObject json = (JSONObject)JSONValue.parse(response);
                     if (json == null) {
                        if (listener != null) {
                           listener.onFinished();
                        }

                        return;
                     }

                     PbLog.d("ACCOUNTBIND", " send request success return. url:" + requestUrl + " return code:" + json.toString());
                     if (listener != null) {
                        listener.onFinished();
                     }
                  } catch (Exception e) {
                     if (listener != null) {
                        listener.onFinished();
                     }
                  }
               } else if (listener != null) {
                  listener.onFinished();
               }

            }

            @Override
            public void onFailure(Throwable error) {
               if (listener != null) {
                  listener.onFinished();
               }

            }
         });
      }
   }

   /**
    * Without a trade token this is the ordinary bind start; with one, the token is first checked
    * against cloud certify.
    */
   public void startBindProcess(String tradeToken, LoginWithTrade loginWithTrade) {
      if (TextUtils.isEmpty(tradeToken)) {
         this.startBindingAccount();
      } else {
         this.checkTradeToken(tradeToken, loginWithTrade);
      }

   }

   /**
    * Exchanges a trade token for a cloud login when no cloud token exists yet. Every path ends in
    * one followUp call. successLogin runs before it only when returnFlag is 0 and the returned
    * token is non-empty.
    */
   private void checkTradeToken(String tradeToken, LoginWithTrade loginWithTrade) {
      if (this.isCloudLoggedIn()) {
         loginWithTrade.followUp();
      } else {
         String rootUrl = PbCloudCertifyManager.getInstance().getCloudCertifyRootUrl();
         if (TextUtils.isEmpty(rootUrl)) {
            loginWithTrade.followUp();
         } else {
            String url;
            // Same slash handling as the account-bind URL, with "tradeToken" as the final path
            // part.
            if (rootUrl.endsWith("/")) {
               url = rootUrl + "tradeToken";
            } else {
               url = rootUrl + "/tradeToken";
            }

            PbRequestParams params = new PbRequestParams();
            params.put("orgCode", PbGlobalData.getInstance().getJGID());
            params.put("loginName", PbGlobalData.getInstance().getLoginName());
            params.put("tradeToken", tradeToken);
            params.put("version", PbGlobalData.getInstance().getAppVersion());
            (new PbAuthAsynHttpClient()).post(url, params, new PbAsyncHttpResponseHandler() {
               @Override
               public void onSuccess(String response) {
                  super.onSuccess(response);
                  if (response != null && !response.isEmpty()) {
                     try {
                        JSONObject json = (JSONObject)JSONValue.parse(response);
                        if (json == null) {
                           loginWithTrade.followUp();
                           return;
                        }

                        PbLog.d("ACCOUNTBIND", " request success return:" + json.toString());
                        JSONObject loginUser = (JSONObject)json.get("loginUser");
                        if (loginUser == null) {
                           loginWithTrade.followUp();
                           return;
                        }

                        // A missing returnFlag throws here, and the catch below still calls
                        // followUp.
                        int returnFlag = loginUser.getAsNumber("returnFlag").intValue();
                        String token = loginUser.getAsString("token");
                        if (returnFlag == 0 && token != null && !token.isEmpty()) {
                           if (loginWithTrade != null) {
                              loginWithTrade.successLogin(loginUser);
                           }

                           loginWithTrade.followUp();
                        } else {
                           loginWithTrade.followUp();
                        }

                        return;
                     } catch (Exception e) {
                        loginWithTrade.followUp();
                        return;
                     }
                  } else {
                     loginWithTrade.followUp();
                  }
               }

               @Override
               public void onFailure(Throwable error) {
                  PbLog.d("ACCOUNTBIND", " request failure");
                  loginWithTrade.followUp();
               }
            });
         }
      }
   }

   private void showProgress(BindingProgress progress) {
      if (progress != null) {
         progress.showProgress();
      }

   }

   private void dismissProgress(BindingProgress progress) {
      if (progress != null) {
         progress.dismissProgress();
      }

   }

   /**
    * Non-silent form of requestJsonWithSilent; server errors it emits are shown by handException.
    */
   private JSONObject requestJson(BaseHttpBuilder builder, String param, String method, ObservableEmitter emitter, BindUserInfo info) {
      return this.requestJsonWithSilent(builder, param, method, emitter, info, false);
   }

   /**
    * Runs a blocking HTTP call and returns the parsed object only for HTTP 200 with a non-empty
    * body and code "0"; anything else returns null. With an emitter, failures also set a status on
    * info and emit an error: -11 with no builder, -12 for a bad HTTP result, -18 with
    * AuthTokenException for code "401", and -14 otherwise. With a null emitter, null is the only
    * sign of failure.
    */
   private JSONObject requestJsonWithSilent(BaseHttpBuilder builder, String param, String method, ObservableEmitter emitter, BindUserInfo info, boolean keepSilent) {
      if (builder == null) {
         if (emitter != null) {
            this.setBindStatus(info, -11);
            emitter.onError(new ServerException("不支持云条件功能", keepSilent));
         }

         return null;
      } else {
         String responseText;
         // Only the exact lowercase strings "get", "put" and "delete" pick their verbs; any other
         // method string, including "POST", is sent as a POST.
         if (method.equals("get")) {
            responseText = builder.get((HashMap)null);
         } else if (method.equals("put")) {
            responseText = builder.put(param, (HashMap)null);
         } else if (method.equals("delete")) {
            responseText = builder.delete(param, (HashMap)null);
         } else {
            responseText = builder.post(param, (HashMap)null);
         }

         int responseCode = builder.getResponseCode();
         if (!TextUtils.isEmpty(responseText) && responseCode == 200) {
            Object parsed = JSONValue.parse(responseText);
            // A body that parses to something other than an object counts as an empty object, so
            // it fails the code check. For example, "[1]" yields a ServerException "null: null"
            // and status -14.
            JSONObject response = parsed instanceof JSONObject ? (JSONObject)parsed : new JSONObject();
            String code = response.getAsString("code");
            if (!TextUtils.isEmpty(code) && code.equals("0")) {
               if (response != null) {
                  PbLog.d("PbBindAccountManager", " getResponse. url:" + builder.getUrl() + "  \n" + response.toJSONString());
               } else {
                  PbLog.d("PbBindAccountManager", " getResponse. url:" + builder.getUrl() + "  response is null");
               }

               return response;
            } else {
               String msg = response.getAsString("msg");
               if ("401".equals(code)) {
                  if (emitter != null) {
                     this.setBindStatus(info, -18);
                     emitter.onError(new AuthTokenException(msg));
                  }
               } else if (emitter != null) {
                  this.setBindStatus(info, -14);
                  String errorMsg = msg + ": " + code;
                  emitter.onError(new ServerException(errorMsg, keepSilent));
               }

               return null;
            }
         } else {
            if (emitter != null) {
               this.setBindStatus(info, -12);
               emitter.onError(new ServerException("请求云服务返回错误. " + responseCode, keepSilent));
            }

            return null;
         }
      }
   }

   /**
    * Shows nothing for an empty message or when no dialog is set.
    */
   private void showErrorProp(String message) {
      if (!TextUtils.isEmpty(message)) {
         BindingPropDialog dialog = this.propDialog;
         if (dialog != null) {
            dialog.onErrorProp(message);
         }

      }
   }

   /**
    * Auth prompts use their own dialog method so the UI can offer a login action; otherwise the
    * same rules as showErrorProp apply.
    */
   private void showAuthErrorProp(String message) {
      if (!TextUtils.isEmpty(message)) {
         BindingPropDialog dialog = this.propDialog;
         if (dialog != null) {
            dialog.onAuthErrorProp(message);
         }

      }
   }

   private void showAuthRegisterProp() {
      BindingPropDialog dialog = this.propDialog;
      if (dialog != null) {
         dialog.onAuthRegisterProp("认证失败");
      }

   }

   /**
    * Starts cloud certify login after the user agrees to register. Every outcome closes the
    * progress. A request failure or bad data shows an error prompt, a login failure shows the
    * register prompt again, and success shows nothing more.
    */
   public void onUserConfirmRegister(BindingProgress progress) {
      this.showProgress(progress);
      PbCloudCertifyManager.getInstance().startLoginCloudCertify(new PbCloudCertifyManager.ICloudCertifyLogin() {
         @Override
         public void requestFail(String reason) {
            PbBindAccountManager.this.dismissProgress(progress);
            PbBindAccountManager.this.showErrorProp("服务器通讯失败！" + (reason == null ? "" : reason));
         }

         @Override
         public void serverDataErr() {
            PbBindAccountManager.this.dismissProgress(progress);
            PbBindAccountManager.this.showErrorProp("服务器返回数据格式错误！");
         }

         @Override
         public void loginSuccess() {
            PbBindAccountManager.this.dismissProgress(progress);
         }

         @Override
         public void loginFail(String reason) {
            PbBindAccountManager.this.dismissProgress(progress);
            PbBindAccountManager.this.showAuthRegisterProp();
         }
      });
   }

   /**
    * Collects the contracts named by type "3" undone conditions into PbCodeInfo entries on
    * queryExecutor and delivers them on the main thread. No completion handler is given, so paths
    * that only complete send nothing to queryInterface.
    */
   public void queryUnTriggerAlert(OnQueryInterface queryInterface) {
      Observable.<List<PbCodeInfo>>create((emitter) -> {
         this.loadUnTriggerAlerts(emitter);
      }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((codeList) -> {
         notifyQueryOver(queryInterface, codeList);
      }, (error) -> {
         this.notifyQueryError(queryInterface, error);
      });
   }

   private void loadUnTriggerAlerts(ObservableEmitter<List<PbCodeInfo>> emitter) throws Exception {
      LinkedList<PbCodeInfo> codeList = new LinkedList<>();

      try {
         // On failure requestJson has already emitted the error, so returning is enough.
         JSONObject response = this.requestJson(CloudTradeInterface.getAllUnDoneList("3", (String)null), (String)null, "get", emitter, (BindUserInfo)null);
         if (response == null) {
            return;
         }

         // A missing result or list completes without a value, so queryInterface gets neither
         // callback.
         JSONObject result = (JSONObject)response.get("result");
         if (result == null) {
            emitter.onComplete();
            return;
         }

         JSONArray list = (JSONArray)result.get("list");
         if (list == null) {
            emitter.onComplete();
            return;
         }

         // An empty list is delivered as an empty code list rather than skipped.
         if (list.size() < 1) {
            emitter.onNext(codeList);
            emitter.onComplete();
            return;
         }

         for (int i = 0; i < list.size(); ++i) {
            JSONObject item = (JSONObject)list.get(i);
            if (item != null) {
               // Each conditionValue is a JSON string whose "Stock" field is another JSON string
               // holding MarketID and PBCode. An item missing any level is skipped. MarketID is
               // cut down to a short, so "1000" becomes 1000.
               String conditionValue = (String)item.get("conditionValue");
               if (conditionValue != null) {
                  JSONObject condition = (JSONObject)JSONValue.parse(conditionValue);
                  if (condition != null) {
                     String stock = condition.getAsString("Stock");
                     if (stock != null) {
                        JSONObject stockJson = (JSONObject)JSONValue.parse(stock);
                        if (stockJson != null) {
                           String marketId = stockJson.getAsString("MarketID");
                           String pbCode = stockJson.getAsString("PBCode");
                           if (marketId != null && pbCode != null) {
                              codeList.add(new PbCodeInfo((short)PbSTD.StringToInt(marketId), pbCode));
                           }
                        }
                     }
                  }
               }
            }
         }

         emitter.onNext(codeList);
         emitter.onComplete();
      } catch (Exception e) {
         e.printStackTrace();
         emitter.onError(new Throwable("on error：" + e.getMessage()));
      }

   }

   private static void notifyQueryOver(OnQueryInterface queryInterface, List list) throws Exception {
      if (queryInterface != null) {
         queryInterface.onQueryOver(list);
      }

   }

   /**
    * Auth errors are shown as prompts and swallowed; other errors go to queryInterface. Both kinds
    * also reach the bind listener through handExceptionAuthOnly.
    */
   private void notifyQueryError(OnQueryInterface queryInterface, Throwable error) throws Exception {
      if (!this.handExceptionAuthOnly(error) && queryInterface != null) {
         queryInterface.onQueryError(error);
      }

   }

   /**
    * Turns relay callbacks into the (success, message) form: a non-null response gives true with
    * the server "msg", while a null response or a stop gives false with a fixed text.
    */
   private PbCloudRequestInterface buildTjdCallback(TJDRequestCallback requestCallback) {
      return new PbCloudRequestInterface() {
         @Override
         public void onReturn(JSONObject response) {
            if (response == null) {
               if (requestCallback != null) {
                  requestCallback.onRequestBack(false, "jsonObject is null");
               }

            } else {
               String msg = response.getAsString("msg");
               if (requestCallback != null) {
                  requestCallback.onRequestBack(true, msg);
               }

            }
         }

         @Override
         public void onStop() {
            if (requestCallback != null) {
               requestCallback.onRequestBack(false, "request stop");
            }
         }
      };
   }

   /**
    * Creates a line-trade condition through the active transport; the reserved argument is passed
    * along but neither request builder receives it.
    */
   public void postNewLineTrade(String stockJson, String conditionJson, String orderJson, String extraJson, String reserved, TJDRequestCallback callback) {
      if (this.isSocketSupported()) {
         this.postNewLineTradeBySocket(stockJson, conditionJson, orderJson, extraJson, reserved, callback);
      } else {
         this.postNewLineTradeByHttp(stockJson, conditionJson, orderJson, extraJson, reserved, callback);
      }

   }

   public void postNewLineTradeBySocket(String stockJson, String conditionJson, String orderJson, String extraJson, String reserved, TJDRequestCallback callback) {
      // Relayed requests started here and below do not check cloud login first;
      // submitSocketRequest only checks the trade link.
      this.submitSocketRequest(CloudTradeInterface.postSocketNewTJDUrl(), "POST", CloudTradeInterface.getNewConditionParam(stockJson, conditionJson, orderJson, extraJson), this.buildTjdCallback(callback));
   }

   /**
    * Creates a ZSKC condition; it shares the new-condition endpoint with line trades and differs
    * only in how the body is built.
    */
   public void postNewZSKCTrade(String stockJson, String conditionJson, String orderJson, String extraJson, String reserved, TJDRequestCallback callback) {
      if (this.isSocketSupported()) {
         this.postNewZSKCTradeBySocket(stockJson, conditionJson, orderJson, extraJson, reserved, callback);
      } else {
         this.postNewZSKCTradeByHttp(stockJson, conditionJson, orderJson, extraJson, reserved, callback);
      }

   }

   public void postNewZSKCTradeBySocket(String stockJson, String conditionJson, String orderJson, String extraJson, String reserved, TJDRequestCallback callback) {
      this.submitSocketRequest(CloudTradeInterface.postSocketNewTJDUrl(), "POST", CloudTradeInterface.getNewZSKCConditionParam(stockJson, conditionJson, orderJson, extraJson), this.buildTjdCallback(callback));
   }

   /**
    * Revises the condition with the given id through the active transport.
    */
   public void putReviseLineTrade(String stockJson, String conditionJson, String orderJson, String extraJson, String otherJson, String conditionId, TJDRequestCallback callback) {
      if (this.isSocketSupported()) {
         this.putReviseLineTradeBySocket(stockJson, conditionJson, orderJson, extraJson, otherJson, conditionId, callback);
      } else {
         this.putReviseLineTradeByHttp(stockJson, conditionJson, orderJson, extraJson, otherJson, conditionId, callback);
      }

   }

   public void putReviseLineTradeBySocket(String stockJson, String conditionJson, String orderJson, String extraJson, String otherJson, String conditionId, TJDRequestCallback callback) {
      this.submitSocketRequest(CloudTradeInterface.putSocketReviseTJDUrl(conditionId), "PUT", CloudTradeInterface.getReviseConditionParam(stockJson, conditionJson, orderJson, extraJson, otherJson), this.buildTjdCallback(callback));
   }

   /**
    * Deleting is a status change to "delete" sent through the condition-status endpoint, not an
    * HTTP DELETE.
    */
   public void postDeleteTJD(String conditionId, TJDRequestCallback callback) {
      this.dispatchConditionStatus("delete", conditionId, callback);
   }

   private void dispatchConditionStatus(String status, String conditionId, TJDRequestCallback callback) {
      if (this.isSocketSupported()) {
         this.putConditionStatusBySocket(status, conditionId, callback);
      } else {
         this.putConditionStatusByHttp(status, conditionId, callback);
      }

   }

   private void putConditionStatusBySocket(String status, String conditionId, TJDRequestCallback callback) {
      this.submitSocketRequest(CloudTradeInterface.startSocketConditionUrl(conditionId), "PUT", CloudTradeInterface.postConditionStatus(status), this.buildTjdCallback(callback));
   }

   /**
    * HTTP write path on httpExecutor; the server "msg" is delivered as the success text.
    */
   public void postNewLineTradeByHttp(String stockJson, String conditionJson, String orderJson, String extraJson, String reserved, TJDRequestCallback callback) {
      Observable.<String>create((emitter) -> {
         this.postNewLineAsync(stockJson, conditionJson, orderJson, extraJson, emitter);
      }).subscribeOn(Schedulers.from(this.httpExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((msg) -> {
         notifyLineSuccess(callback, msg);
      }, (error) -> {
         this.notifyLineError(callback, error);
      });
   }

   /**
    * A failed request has already emitted its error through requestJson, so null just returns.
    * Exceptions thrown here are only printed and never reach the callback.
    */
   private void postNewLineAsync(String stockJson, String conditionJson, String orderJson, String extraJson, ObservableEmitter<String> emitter) throws Exception {
      try {
         JSONObject response = this.requestJson(CloudTradeInterface.postNewCondition(), CloudTradeInterface.getNewConditionParam(stockJson, conditionJson, orderJson, extraJson), "post", emitter, (BindUserInfo)null);
         if (response == null) {
            return;
         }

         emitter.onNext(response.getAsString("msg"));
         emitter.onComplete();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void notifyLineSuccess(TJDRequestCallback callback, String msg) throws Exception {
      if (callback != null) {
         callback.onRequestBack(true, msg);
      }

   }

   /**
    * handException may show a prompt and consume the bind listener before the caller hears of the
    * failure.
    */
   private void notifyLineError(TJDRequestCallback callback, Throwable error) throws Exception {
      this.handException(error);
      if (callback != null) {
         callback.onRequestBack(false, error != null ? error.getMessage() : "");
      }

   }

   public void putReviseLineTradeByHttp(String stockJson, String conditionJson, String orderJson, String extraJson, String otherJson, String conditionId, TJDRequestCallback callback) {
      Observable.<String>create((emitter) -> {
         this.putReviseAsync(conditionId, stockJson, conditionJson, orderJson, extraJson, otherJson, emitter);
      }).subscribeOn(Schedulers.from(this.httpExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((msg) -> {
         notifyReviseSuccess(callback, msg);
      }, (error) -> {
         this.notifyReviseError(callback, error);
      });
   }

   /**
    * Same pattern as postNewLineAsync, using the revise URL and a PUT.
    */
   private void putReviseAsync(String conditionId, String stockJson, String conditionJson, String orderJson, String extraJson, String otherJson, ObservableEmitter<String> emitter) throws Exception {
      try {
         JSONObject response = this.requestJson(CloudTradeInterface.putReviseCondition(conditionId), CloudTradeInterface.getReviseConditionParam(stockJson, conditionJson, orderJson, extraJson, otherJson), "put", emitter, (BindUserInfo)null);
         if (response == null) {
            return;
         }

         emitter.onNext(response.getAsString("msg"));
         emitter.onComplete();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void notifyReviseSuccess(TJDRequestCallback callback, String msg) throws Exception {
      if (callback != null) {
         callback.onRequestBack(true, msg);
      }

   }

   private void notifyReviseError(TJDRequestCallback callback, Throwable error) throws Exception {
      this.handException(error);
      if (callback != null) {
         callback.onRequestBack(false, error != null ? error.getMessage() : "");
      }

   }

   public void postNewZSKCTradeByHttp(String stockJson, String conditionJson, String orderJson, String extraJson, String reserved, TJDRequestCallback callback) {
      Observable.<String>create((emitter) -> {
         this.postNewZskcAsync(stockJson, conditionJson, orderJson, extraJson, emitter);
      }).subscribeOn(Schedulers.from(this.httpExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((msg) -> {
         notifyZskcSuccess(callback, msg);
      }, (error) -> {
         notifyZskcError(callback, error);
      });
   }

   /**
    * Same as postNewLineAsync apart from the ZSKC body builder.
    */
   private void postNewZskcAsync(String stockJson, String conditionJson, String orderJson, String extraJson, ObservableEmitter<String> emitter) throws Exception {
      try {
         JSONObject response = this.requestJson(CloudTradeInterface.postNewCondition(), CloudTradeInterface.getNewZSKCConditionParam(stockJson, conditionJson, orderJson, extraJson), "post", emitter, (BindUserInfo)null);
         if (response == null) {
            return;
         }

         emitter.onNext(response.getAsString("msg"));
         emitter.onComplete();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void notifyZskcSuccess(TJDRequestCallback callback, String msg) throws Exception {
      if (callback != null) {
         callback.onRequestBack(true, msg);
      }

   }

   /**
    * Unlike the line, revise and status paths, ZSKC failures skip handException, so no prompt is
    * shown and the bind listener is left as it is.
    */
   private static void notifyZskcError(TJDRequestCallback callback, Throwable error) throws Exception {
      if (callback != null) {
         callback.onRequestBack(false, error != null ? error.getMessage() : "");
      }

   }

   private void putConditionStatusByHttp(String status, String conditionId, TJDRequestCallback callback) {
      Observable.<String>create((emitter) -> {
         this.putConditionStatusAsync(conditionId, status, emitter);
      }).subscribeOn(Schedulers.from(this.httpExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((msg) -> {
         notifyStatusSuccess(callback, msg);
      }, (error) -> {
         this.notifyStatusError(callback, error);
      });
   }

   /**
    * Sends the new status as a PUT to the condition's start URL; a null response means the error
    * was already emitted.
    */
   private void putConditionStatusAsync(String conditionId, String status, ObservableEmitter<String> emitter) throws Exception {
      try {
         JSONObject response = this.requestJson(CloudTradeInterface.startCondition(conditionId), CloudTradeInterface.postConditionStatus(status), "put", emitter, (BindUserInfo)null);
         if (response == null) {
            return;
         }

         emitter.onNext(response.getAsString("msg"));
         emitter.onComplete();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void notifyStatusSuccess(TJDRequestCallback callback, String msg) throws Exception {
      if (callback != null) {
         callback.onRequestBack(true, msg);
      }

   }

   private void notifyStatusError(TJDRequestCallback callback, Throwable error) throws Exception {
      this.handException(error);
      if (callback != null) {
         callback.onRequestBack(false, error != null ? error.getMessage() : "");
      }

   }

   /**
    * Type "1" with subtype "a" is the only combination that makes the result parser use
    * parseLineTrades.
    */
   public void queryUnTriggeredLine(OnQueryInterface queryInterface, String code) {
      this.queryUnTriggeredTJD(queryInterface, code, "1", "a");
   }

   /**
    * Type "2" with no subtype; results go through parseZSZY.
    */
   public void queryUnTriggeredZSZY(OnQueryInterface queryInterface, String code) {
      this.queryUnTriggeredTJD(queryInterface, code, "2", (String)null);
   }

   /**
    * Type "1" without a subtype, which still uses parseZSZY.
    */
   public void queryUnTriggeredTJD(OnQueryInterface queryInterface, String code) {
      this.queryUnTriggeredTJD(queryInterface, code, "1", (String)null);
   }

   /**
    * Asks the simple list endpoint for type "2" on this contract.
    */
   public void querySimpleZSZY(OnQueryInterface queryInterface, String code) {
      this.queryUnTriggeredSimpleTJD(queryInterface, code, "2");
   }

   public void queryUnDoneZSZY(OnQueryInterface queryInterface, String listType) {
      if (this.isSocketSupported()) {
         this.queryUnDoneZSZYBySocket(queryInterface, listType);
      } else {
         this.queryUndoneZSZYByHttp(queryInterface, listType);
      }

   }

   /**
    * Relayed query of undone conditions for the current bind id. It needs isBindQueryReady and a
    * non-empty bindId. The raw "list" array goes to onQueryOver without parsing, and a null
    * response, result or list is reported as an error.
    */
   public void queryUnDoneZSZYBySocket(OnQueryInterface queryInterface, String listType) {
      if (this.isBindQueryReady()) {
         BindUserInfo currentBindUser = this.getCurrentBindUser();
         if (currentBindUser != null && !TextUtils.isEmpty(currentBindUser.bindId)) {
            this.submitSocketRequest(CloudTradeInterface.getSocketAllUnDoneList(listType, currentBindUser.bindId), "GET", (String)null, new PbCloudRequestInterface() {
               @Override
               public void onReturn(JSONObject response) {
                  if (response == null) {
                     if (queryInterface != null) {
                        queryInterface.onQueryError(new Throwable("json object from server is null"));
                     }

                     return;
                  }

                  JSONObject result = (JSONObject)response.get("result");
                  if (result == null) {
                     if (queryInterface != null) {
                        queryInterface.onQueryError(new Throwable("json result from server is null"));
                     }

                     return;
                  }

                  JSONArray list = (JSONArray)result.get("list");
                  if (list == null) {
                     if (queryInterface != null) {
                        queryInterface.onQueryError(new Throwable("json list from server is null"));
                     }

                     return;
                  }

                  if (queryInterface != null) {
                     queryInterface.onQueryOver(list);
                  }
               }

               @Override
               public void onStop() {
                  if (queryInterface != null) {
                     queryInterface.onQueryError(new Throwable("request stop"));
                  }
               }

               @Override
               public boolean isServerErrorKeepSilent() {
                  return true;
               }
            });
         }
      }
   }

   /**
    * HTTP variant; it needs a cloud trade URL, a current bindId and a cloud token, and it returns
    * quietly without calling queryInterface when any is missing.
    */
   public void queryUndoneZSZYByHttp(OnQueryInterface queryInterface, String listType) {
      if (!TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
         BindUserInfo currentBindUser = this.getCurrentBindUser();
         if (currentBindUser != null && !TextUtils.isEmpty(currentBindUser.bindId)) {
            if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())) {
               return;
            }

            Observable.<JSONArray>create((emitter) -> {
               this.loadUndoneZszyAsync(listType, currentBindUser, emitter);
            }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((array) -> {
               notifyQueryOverArray(queryInterface, array);
            }, (error) -> {
               this.notifyUndoneError(queryInterface, error);
            });
         }
      }
   }

   /**
    * Empty and non-empty lists are both delivered, while a missing result or list completes
    * without a value. A failed request has already emitted its error before the completion here.
    */
   private void loadUndoneZszyAsync(String listType, BindUserInfo info, ObservableEmitter<JSONArray> emitter) throws Exception {
      try {
         JSONObject response = this.requestJson(CloudTradeInterface.getAllUnDoneList(listType, info.bindId), (String)null, "get", emitter, info);
         if (response == null) {
            emitter.onComplete();
            return;
         }

         JSONObject result = (JSONObject)response.get("result");
         if (result == null) {
            emitter.onComplete();
            return;
         }

         JSONArray list = (JSONArray)result.get("list");
         if (list == null) {
            emitter.onComplete();
            return;
         }

         if (list.size() < 1) {
            emitter.onNext(list);
            emitter.onComplete();
            return;
         }

         emitter.onNext(list);
         emitter.onComplete();
      } catch (Exception e) {
         emitter.onError(new Throwable("查询未触发止损止盈异常：" + e.getMessage()));
      }

   }

   private static void notifyQueryOverArray(OnQueryInterface queryInterface, JSONArray array) throws Exception {
      if (queryInterface != null) {
         queryInterface.onQueryOver(array);
      }

   }

   private void notifyUndoneError(OnQueryInterface queryInterface, Throwable error) throws Exception {
      if (!this.handExceptionAuthOnly(error) && queryInterface != null) {
         queryInterface.onQueryError(error);
      }

   }

   /**
    * Contract-level undone query; conditionType and subType choose both the endpoint filter and
    * the result parser.
    */
   public void queryUnTriggeredTJD(OnQueryInterface queryInterface, String code, String conditionType, String subType) {
      if (this.isSocketSupported()) {
         this.queryUnTriggeredTJDBySocket(queryInterface, code, conditionType, subType);
      } else {
         this.queryUnTriggeredTJDByHttp(queryInterface, code, conditionType, subType);
      }

   }

   public void queryUnTriggeredTJDBySocket(OnQueryInterface queryInterface, String code, String conditionType, String subType) {
      if (this.isBindQueryReady()) {
         // The bind id comes from getCurrentBindId, which gives "" when nothing is cached, though
         // isBindQueryReady has already required a non-empty one.
         this.submitSocketRequest(CloudTradeInterface.getSocketContractUnDoneList(conditionType, subType, this.getCurrentBindId(), code), "GET", (String)null, new PbCloudRequestInterface() {
            @Override
            public void onReturn(JSONObject response) {
               if (response == null) {
                  if (queryInterface != null) {
                     queryInterface.onQueryError(new Throwable("json object from server is null"));
                  }

                  return;
               }

               JSONObject result = (JSONObject)response.get("result");
               if (result == null) {
                  if (queryInterface != null) {
                     queryInterface.onQueryError(new Throwable("json result from server is null"));
                  }

                  return;
               }

               JSONArray list = (JSONArray)result.get("list");
               if (list == null) {
                  if (queryInterface != null) {
                     queryInterface.onQueryError(new Throwable("json list from server is null"));
                  }

                  return;
               }

               // ("1", "a") goes to parseLineTrades; every other pair, such as ("1", null) or
               // ("2", null), goes to parseZSZY.
               List<Object> parsed = conditionType.equals("1") && "a".equals(subType) ? PbLineTradeInterface.parseLineTrades(code, list) : PbLineTradeInterface.parseZSZY(code, list);
               if (queryInterface != null) {
                  queryInterface.onQueryOver(parsed);
               }
            }

            @Override
            public void onStop() {
               if (queryInterface != null) {
                  queryInterface.onQueryError(new Throwable("request stop"));
               }
            }

            @Override
            public boolean isServerErrorKeepSilent() {
               return true;
            }
         });
      }
   }

   /**
    * HTTP form: it needs a token, a URL and a current bindId, and it applies the same parser
    * choice inside loadContractUnDoneAsync.
    */
   protected void queryUnTriggeredTJDByHttp(OnQueryInterface queryInterface, String code, String conditionType, String subType) {
      if (!TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())) {
         if (!TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            BindUserInfo currentBindUser = this.getCurrentBindUser();
            if (currentBindUser != null && !TextUtils.isEmpty(currentBindUser.bindId)) {
               Observable.<List<Object>>create((emitter) -> {
                  this.loadContractUnDoneAsync(conditionType, subType, currentBindUser, code, emitter);
               }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((list) -> {
                  notifyContractOver(queryInterface, list);
               }, (error) -> {
                  this.notifyContractError(queryInterface, error);
               });
            }
         }
      }
   }

   /**
    * Unlike the undone list query, a missing result or list here is emitted as an error, so
    * queryInterface always hears back once a response arrives.
    */
   private void loadContractUnDoneAsync(String conditionType, String subType, BindUserInfo info, String code, ObservableEmitter<List<Object>> emitter) throws Exception {
      try {
         JSONObject response = this.requestJson(CloudTradeInterface.getContractUnDoneList(conditionType, subType, info.bindId, code), (String)null, "get", emitter, info);
         if (response == null) {
            return;
         }

         JSONObject result = (JSONObject)response.get("result");
         if (result == null) {
            emitter.onError(new Throwable("json result from server is null"));
            return;
         }

         JSONArray list = (JSONArray)result.get("list");
         if (list == null) {
            emitter.onError(new Throwable("json list from server resultis null"));
            return;
         }

         emitter.onNext(conditionType.equals("1") && "a".equals(subType) ? PbLineTradeInterface.parseLineTrades(code, list) : PbLineTradeInterface.parseZSZY(code, list));
         emitter.onComplete();
      } catch (Exception e) {
         emitter.onError(new Throwable("发生异常：" + e.getMessage()));
      }

   }

   private static void notifyContractOver(OnQueryInterface queryInterface, List list) throws Exception {
      if (queryInterface != null) {
         queryInterface.onQueryOver(list);
      }

   }

   private void notifyContractError(OnQueryInterface queryInterface, Throwable error) throws Exception {
      if (!this.handExceptionAuthOnly(error) && queryInterface != null) {
         queryInterface.onQueryError(error);
      }

   }

   /**
    * True only when the cloud token, the cloud trade URL and the current entry's bindId are all
    * non-empty; the query methods depend on this before sending anything.
    */
   private boolean isBindQueryReady() {
      if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())) {
         return false;
      } else if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
         return false;
      } else {
         BindUserInfo currentBindUser = this.getCurrentBindUser();
         return currentBindUser != null && !TextUtils.isEmpty(currentBindUser.bindId);
      }
   }

   /**
    * Simple template list for a contract, through the active transport.
    */
   protected void queryUnTriggeredSimpleTJD(OnQueryInterface queryInterface, String code, String conditionType) {
      if (this.isSocketSupported()) {
         this.queryUnTriggeredSimpleTJDBySocket(queryInterface, code, conditionType);
      } else {
         this.queryUnTriggeredSimpleTJDByHttp(queryInterface, code, conditionType);
      }

   }

   /**
    * The result's "tempInfo" array is parsed with parseSimpleInfo; a null response or a missing
    * array is reported as an error.
    */
   protected void queryUnTriggeredSimpleTJDBySocket(OnQueryInterface queryInterface, String code, String conditionType) {
      if (this.isBindQueryReady()) {
         this.submitSocketRequest(CloudTradeInterface.getSocketSimpleUnDoneList(conditionType, code), "GET", (String)null, new PbCloudRequestInterface() {
            @Override
            public void onReturn(JSONObject response) {
               if (response == null) {
                  if (queryInterface != null) {
                     queryInterface.onQueryError(new Throwable("json object return is null"));
                  }

                  return;
               }

               JSONArray tempInfo = (JSONArray)response.get("tempInfo");
               if (tempInfo == null) {
                  if (queryInterface != null) {
                     queryInterface.onQueryError(new Throwable("json temp info is null"));
                  }

                  return;
               }

               List<Object> parsed = PbLineTradeInterface.parseSimpleInfo(tempInfo);
               if (queryInterface != null) {
                  queryInterface.onQueryOver(parsed);
               }
            }

            @Override
            public void onStop() {
               if (queryInterface != null) {
                  queryInterface.onQueryError(new Throwable("request stop"));
               }
            }

            @Override
            public boolean isServerErrorKeepSilent() {
               return true;
            }
         });
      }
   }

   /**
    * Checks the bindId again even though isBindQueryReady already requires it, and passes the
    * entry so request failures write their status onto it.
    */
   protected void queryUnTriggeredSimpleTJDByHttp(OnQueryInterface queryInterface, String code, String conditionType) {
      if (this.isBindQueryReady()) {
         BindUserInfo currentBindUser = this.getCurrentBindUser();
         if (currentBindUser != null && !TextUtils.isEmpty(currentBindUser.bindId)) {
            Observable.<List<Object>>create((emitter) -> {
               this.loadSimpleUnDoneAsync(conditionType, code, currentBindUser, emitter);
            }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((list) -> {
               notifySimpleOver(queryInterface, list);
            }, (error) -> {
               this.notifySimpleError(queryInterface, error);
            });
         }
      }
   }

   /**
    * The simple list request does not carry the bind id in its URL; the entry only receives
    * failure statuses.
    */
   private void loadSimpleUnDoneAsync(String conditionType, String code, BindUserInfo info, ObservableEmitter<List<Object>> emitter) throws Exception {
      try {
         JSONObject response = this.requestJson(CloudTradeInterface.getSimpleUnDoneList(conditionType, code), (String)null, "get", emitter, info);
         if (response == null) {
            return;
         }

         JSONArray tempInfo = (JSONArray)response.get("tempInfo");
         if (tempInfo == null) {
            emitter.onError(new Throwable("json temp info is null"));
            return;
         }

         emitter.onNext(PbLineTradeInterface.parseSimpleInfo(tempInfo));
         emitter.onComplete();
      } catch (Exception e) {
         emitter.onError(new Throwable("发生异常：" + e.getMessage()));
      }

   }

   private static void notifySimpleOver(OnQueryInterface queryInterface, List list) throws Exception {
      if (queryInterface != null) {
         queryInterface.onQueryOver(list);
      }

   }

   private void notifySimpleError(OnQueryInterface queryInterface, Throwable error) throws Exception {
      if (!this.handExceptionAuthOnly(error) && queryInterface != null) {
         queryInterface.onQueryError(error);
      }

   }

   /**
    * Lists the user's bindings over the relay. Each server item becomes a new BindUserInfo with
    * the current cloud user id and token and status 0. These objects go only to queryInterface;
    * the cache in bindUsersByLoginType is not changed.
    */
   public void getBindAccountsBySocket(String userId, String token, OnQueryInterface queryInterface, BindingProgress progress) {
      if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
         if (!TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            this.showProgress(progress);
            this.submitSocketRequest(CloudTradeInterface.getSocketBindingUrl(userId, token), "GET", (String)null, new PbCloudRequestInterface() {
               @Override
               public void onReturn(JSONObject response) {
                  PbBindAccountManager.this.dismissProgress(progress);
                  if (response == null) {
                     if (queryInterface != null) {
                        queryInterface.onQueryError(new Throwable("json return is null"));
                     }

                  } else {
                     JSONArray result = (JSONArray)response.get("result");
                     if (result == null) {
                        if (queryInterface != null) {
                           queryInterface.onQueryError(new Throwable("json result is null"));
                        }

                     } else {
                        ArrayList<Object> users = new ArrayList<>();

                        for (int i = 0; i < result.size(); ++i) {
                           JSONObject item = (JSONObject)result.get(i);
                           BindUserInfo info = new BindUserInfo();
                           info.id = PbGlobalData.getInstance().getCloudCertifyUserId();
                           info.token = PbGlobalData.getInstance().getCloudCertifyToken();
                           info.bindId = item.getAsString("bindID");
                           info.loginType = item.getAsString("loginType");
                           info.tradeAccount = item.getAsString("account");
                           info.type = item.getAsString("type");
                           info.seatGroup = item.getAsString("seatGroup");
                           info.seatGroupName = item.getAsString("seatGroupName");
                           info.bindStatus = 0;
                           info.agreementId = item.getAsString("agreementId");
                           info.agreementTplId = item.getAsString("agreementTplId");
                           info.unDoneCnt = PbSTD.StringToInt(item.getAsString("unDoneCnt"));
                           users.add(info);
                        }

                        if (queryInterface != null) {
                           queryInterface.onQueryOver(users);
                        }

                     }
                  }
               }

               @Override
               public void onStop() {
                  PbBindAccountManager.this.dismissProgress(progress);
                  if (queryInterface != null) {
                     queryInterface.onQueryError(new Throwable("request stop"));
                  }

               }
            });
         }
      }
   }

   /**
    * Always uses HTTPS, whatever TJD support says.
    */
   public void getBindAccounts(String userId, String token, OnQueryInterface queryInterface, BindingProgress progress) {
      this.getBindAccountsByHttps(userId, token, queryInterface, progress);
   }

   /**
    * Always uses the HTTP unbind flow, whatever TJD support says.
    */
   public void unbindAccount(BindUserInfo info, OnQueryInterface queryInterface, BindingProgress progress) {
      this.unbindAccountWithProgress(info, queryInterface, progress);
   }

   /**
    * Needs a user id, a token and a cloud trade URL; with any of them missing, nothing runs and
    * queryInterface is never called.
    */
   public void getBindAccountsByHttps(String userId, String token, OnQueryInterface queryInterface, BindingProgress progress) {
      if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
         if (!TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            Observable.<List<BindUserInfo>>create((emitter) -> {
               this.loadBindAccountsAsync(userId, token, emitter);
            }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).doOnSubscribe((disposable) -> {
               this.showQueryProgressAsync(progress, disposable);
            }).subscribe((users) -> {
               this.handleBindAccounts(progress, queryInterface, users);
            }, (error) -> {
               this.handleBindAccountsError(progress, queryInterface, error);
            }, () -> {
               this.dismissQueryProgressAsync(progress);
            });
         }
      }
   }

   /**
    * There is no try block here; anything thrown inside Observable.create, such as a missing
    * "result" array, is passed to onError by RxJava.
    */
   private void loadBindAccountsAsync(String userId, String token, ObservableEmitter<List<BindUserInfo>> emitter) throws Exception {
      JSONObject response = this.requestJson(CloudTradeInterface.getBindingQuery(userId, token), (String)null, "get", emitter, (BindUserInfo)null);
      if (response == null) {
         return;
      }

      JSONArray result = (JSONArray)response.get("result");
      ArrayList<BindUserInfo> users = new ArrayList<>();

      for (int i = 0; i < result.size(); ++i) {
         JSONObject item = (JSONObject)result.get(i);
         BindUserInfo info = new BindUserInfo();
         info.id = PbGlobalData.getInstance().getCloudCertifyUserId();
         info.token = PbGlobalData.getInstance().getCloudCertifyToken();
         info.bindId = item.getAsString("bindID");
         info.loginType = item.getAsString("loginType");
         info.tradeAccount = item.getAsString("account");
         info.type = item.getAsString("type");
         info.seatGroup = item.getAsString("seatGroup");
         info.seatGroupName = item.getAsString("seatGroupName");
         info.bindStatus = 0;
         info.agreementId = item.getAsString("agreementId");
         info.agreementTplId = item.getAsString("agreementTplId");
         info.unDoneCnt = PbSTD.StringToInt(item.getAsString("unDoneCnt"));
         users.add(info);
      }

      emitter.onNext(users);
      emitter.onComplete();
   }

   private void showQueryProgressAsync(BindingProgress progress, Disposable disposable) throws Exception {
      this.showProgress(progress);
   }

   /**
    * The list arrives before completion, so the progress is closed here and again in the
    * completion handler.
    */
   private void handleBindAccounts(BindingProgress progress, OnQueryInterface queryInterface, List users) throws Exception {
      this.dismissProgress(progress);
      if (queryInterface != null) {
         queryInterface.onQueryOver(users);
      }

   }

   private void handleBindAccountsError(BindingProgress progress, OnQueryInterface queryInterface, Throwable error) throws Exception {
      this.dismissProgress(progress);
      if (queryInterface != null) {
         queryInterface.onQueryError(error);
      }

   }

   private void dismissQueryProgressAsync(BindingProgress progress) throws Exception {
      this.dismissProgress(progress);
   }

   /**
    * Optionally sets a new public key for the entry's trade cid, then reads the encrypted
    * password. The first call fills a 255-byte buffer and returns a length. A positive length is
    * increased by one and the password is read again into an exact-size buffer; for example, 88
    * gives an 89-byte buffer. The bytes are decoded with the platform charset into info.pwd.
    */
   private void updatePwdFromPublicKey(BindUserInfo info, String key) {
      if (!TextUtils.isEmpty(key)) {
         byte[] keyBytes = key.getBytes();
         this.tradeService.WTSetPubKey(info.tradeCid, keyBytes, keyBytes.length);
         PbLog.d("CHANGEPWD", " update public key:" + key);
      }

      // If no bytes are written the buffer stays all zero; those NUL characters are removed by
      // trim(), so the callers' trim-empty checks then skip the password push.
      byte[] buffer = new byte[255];
      int length = this.tradeService.WTGetEncryptPwd(info.tradeCid, buffer, 255);
      if (length > 0) {
         ++length;
         buffer = new byte[length];
         this.tradeService.WTGetEncryptPwd(info.tradeCid, buffer, length);
      }

      info.pwd = new String(buffer);
      PbLog.d("CHANGEPWD", " pwd updated");
   }

   /**
    * The login type is looked up as an exact map key, while matching inside the set ignores case,
    * so a login type differing only in case finds nothing.
    */
   private BindUserInfo findBindUser(String tradeAccount, String loginType, String type) {
      LinkedHashSet<BindUserInfo> users = this.bindUsersByLoginType.get(loginType);
      if (PbCloudUtils.isEmpty(users)) {
         return null;
      } else {
         for (BindUserInfo info : users) {
            if (info.tradeAccount.equalsIgnoreCase(tradeAccount) && info.loginType.equalsIgnoreCase(loginType) && info.type.equalsIgnoreCase(type)) {
               return info;
            }
         }

         return null;
      }
   }

   private BindUserInfo findBindUserFor(BindUserInfo info) {
      return info == null ? null : this.findBindUser(info.tradeAccount, info.loginType, info.type);
   }

   private void showBindDialog(boolean isRebind, String title, String message, String confirmText, BindUserInfo info) {
      BindingPropDialog dialog = this.propDialog;
      if (dialog != null) {
         dialog.onBindDialog(isRebind, title, message, confirmText, info);
      }

   }

   /**
    * A rebind removes the old binding first and then binds again; a first bind goes straight to
    * binding over the active transport.
    */
   public void onUserConfirmBind(boolean isRebind, BindUserInfo info, String oldBindId, BindingProgress progress) {
      if (isRebind) {
         this.updateAccountPwd(info, oldBindId);
      } else {
         this.bindAccountByHttpOrSocket(info, progress);
      }

   }

   /**
    * Deletes the binding named by info.bindId over the relay. Success reports flag "2" to cloud
    * certify, calls onQueryOver with null and shows a toast. The cached entry keeps its bindId;
    * onSuccessfulUnbound is what clears it.
    */
   public void unBindAccountBySocket(BindUserInfo info, OnQueryInterface queryInterface, BindingProgress progress) {
      this.showProgress(progress);
      this.submitSocketRequest(CloudTradeInterface.deleteSocketBindingUrl(info.bindId), "DELETE", (String)null, new PbCloudRequestInterface() {
         @Override
         public void onReturn(JSONObject response) {
            PbBindAccountManager.this.dismissProgress(progress);
            if (response == null) {
               PbBindAccountManager.this.setBindStatus(info, -19);
            } else {
               PbBindAccountManager.this.bindTradeAccountToCloud(info.id, info.token, info.tradeAccount, info.type, "2", (AccountBindListener)null);
               if (queryInterface != null) {
                  queryInterface.onQueryOver((List)null);
               }

               Toast.makeText(PbGlobalData.getInstance().getContext(), "解绑成功", 0).show();
            }
         }

         @Override
         public void onStop() {
            PbBindAccountManager.this.dismissProgress(progress);
            if (queryInterface != null) {
               queryInterface.onQueryError(new Throwable("request stop"));
            }

         }
      });
   }

   /**
    * HTTP unbind. On success, handleUnbindSuccess runs first (closes progress, reports "2", shows
    * a toast), then handleUnbindComplete calls onQueryOver with null. On failure, the error is
    * shown and passed to queryInterface.
    */
   private void unbindAccountWithProgress(BindUserInfo info, OnQueryInterface queryInterface, BindingProgress progress) {
      Observable.<BindUserInfo>create((emitter) -> {
         this.unbindByInfoAsync(info, emitter);
      }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).doOnSubscribe((disposable) -> {
         this.showUnbindProgressAsync(progress, disposable);
      }).subscribe((unboundInfo) -> {
         this.handleUnbindSuccess(progress, info, unboundInfo);
      }, (error) -> {
         this.handleUnbindFailure(progress, queryInterface, error);
      }, () -> {
         this.handleUnbindComplete(progress, queryInterface);
      });
   }

   /**
    * The entry passed to requestJson is null, so failure statuses are not written there; -19 is
    * set on info here instead.
    */
   private void unbindByInfoAsync(BindUserInfo info, ObservableEmitter<BindUserInfo> emitter) throws Exception {
      if (this.requestJson(CloudTradeInterface.deleteBinding(info.bindId), (String)null, "delete", emitter, (BindUserInfo)null) == null) {
         this.setBindStatus(info, -19);
      } else {
         emitter.onNext(info);
         emitter.onComplete();
      }
   }

   private void showUnbindProgressAsync(BindingProgress progress, Disposable disposable) throws Exception {
      this.showProgress(progress);
   }

   private void handleUnbindSuccess(BindingProgress progress, BindUserInfo info, BindUserInfo unboundInfo) throws Exception {
      this.dismissProgress(progress);
      this.bindTradeAccountToCloud(info.id, info.token, info.tradeAccount, info.type, "2", (AccountBindListener)null);
      showUnbindSuccess();
   }

   private void handleUnbindFailure(BindingProgress progress, OnQueryInterface queryInterface, Throwable error) throws Exception {
      this.dismissProgress(progress);
      this.handException(error);
      if (queryInterface != null) {
         queryInterface.onQueryError(error);
      }

   }

   private void handleUnbindComplete(BindingProgress progress, OnQueryInterface queryInterface) throws Exception {
      this.dismissProgress(progress);
      if (queryInterface != null) {
         queryInterface.onQueryOver((List)null);
      }

   }

   /**
    * The old bind id is used only by the HTTP path; the relayed path deletes whatever info.bindId
    * holds.
    */
   private void updateAccountPwd(BindUserInfo info, String oldBindId) {
      if (this.isSocketSupported()) {
         this.unbindThenBindSocket(info, oldBindId);
      } else {
         this.unbindThenBindHttp(info, oldBindId);
      }

   }

   /**
    * Relayed rebind: the new bind starts only after the unbind reports success. Unbind errors are
    * dropped, and neither step shows progress.
    */
   private void unbindThenBindSocket(BindUserInfo info, String oldBindId) {
      if (info != null) {
         this.unBindAccountBySocket(info, new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
               PbBindAccountManager.this.bindAccountBySocket(info, (BindingProgress)null);
            }

            @Override
            public void onQueryError(Throwable error) {
            }
         }, (BindingProgress)null);
      }
   }

   /**
    * HTTP rebind: deletes oldBindId and, when that succeeds, starts the bind from onNext; the
    * unbind toast then shows from the completion handler while that bind is still running.
    */
   private void unbindThenBindHttp(BindUserInfo info, String oldBindId) {
      if (info != null) {
         Observable.<BindUserInfo>create((emitter) -> {
            this.unbindAccountAsync(oldBindId, info, emitter);
         }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((unboundInfo) -> {
            this.bindAccountByHttpNoProgress(unboundInfo);
         }, (error) -> {
            this.handleUnbindError(error);
         }, () -> {
            showUnbindSuccess();
         });
      }
   }

   /**
    * Unlike unbindByInfoAsync, the entry is passed to requestJson, so a failure can set -12, -14
    * or -18 there before -19 is set here.
    */
   private void unbindAccountAsync(String bindId, BindUserInfo info, ObservableEmitter<BindUserInfo> emitter) throws Exception {
      if (this.requestJson(CloudTradeInterface.deleteBinding(bindId), (String)null, "delete", emitter, info) == null) {
         this.setBindStatus(info, -19);
      } else {
         emitter.onNext(info);
         emitter.onComplete();
      }
   }

   private void bindAccountByHttpNoProgress(BindUserInfo info) throws Exception {
      this.bindAccountByHttp(info, (BindingProgress)null);
   }

   /**
    * Passing null makes the dismiss a no-op, since this path never showed progress.
    */
   private void handleUnbindError(Throwable error) throws Exception {
      this.dismissProgress((BindingProgress)null);
      this.handException(error);
   }

   private static void showUnbindSuccess() throws Exception {
      Toast.makeText(PbGlobalData.getInstance().getContext(), "解绑成功", 0).show();
   }

   /**
    * Handles only AuthTokenException, by showing the auth prompt, and returns whether it did.
    * Whatever the error, a pending bind listener is told about it once and cleared.
    */
   protected boolean handExceptionAuthOnly(Throwable error) {
      boolean handled;
      if (error instanceof AuthTokenException) {
         this.showAuthErrorProp(error.getMessage());
         handled = true;
      } else {
         handled = false;
      }

      OnBindingAccount listener = this.bindListener;
      if (listener != null) {
         listener.onBindingError(error.getMessage(), handled);
         this.bindListener = null;
      }

      if (error != null && error.getMessage() != null) {
         PbLog.d("PbBindAccountManager", " handle exception:" + error.getMessage());
      }

      return handled;
   }

   /**
    * Returns true for AuthTokenException (auth prompt), ServerException (prompt unless keepSilent,
    * but still counted as handled) and PromptedException (prompt), and false otherwise.
    * AuthTokenException extends ServerException, so it must be checked first or it would get the
    * plain error prompt.
    */
   protected boolean handException(Throwable error) {
      boolean handled = true;
      if (error instanceof AuthTokenException) {
         this.showAuthErrorProp(error.getMessage());
      } else if (error instanceof ServerException) {
         if (!((ServerException)error).keepSilent) {
            this.showErrorProp(error.getMessage());
         }
      } else if (error instanceof PromptedException) {
         this.showErrorProp(error.getMessage());
      } else {
         handled = false;
      }

      OnBindingAccount listener = this.bindListener;
      if (listener != null) {
         listener.onBindingError(error.getMessage(), handled);
         this.bindListener = null;
      }

      if (error != null && error.getMessage() != null) {
         PbLog.d("PbBindAccountManager", " handler exception:" + error.getMessage());
      }

      return handled;
   }

   /**
    * Binds the given entry through whichever transport is active when the user confirms.
    */
   private void bindAccountByHttpOrSocket(BindUserInfo info, BindingProgress progress) {
      if (this.isSocketSupported()) {
         this.bindAccountBySocket(info, progress);
      } else {
         this.bindAccountByHttp(info, progress);
      }

   }

   /**
    * Relayed bind of an entry the user confirmed. Status -4 and progress are set at once, the body
    * is built on socketExecutor, and the send is posted to the handler thread. An empty bindID in
    * the reply sets -15. Otherwise the status becomes 0, the cached entry gets the bind fields, a
    * toast shows, flag "1" is reported, the listener fires and completion is broadcast.
    */
   private void bindAccountBySocket(BindUserInfo info, BindingProgress progress) {
      this.showProgress(progress);
      this.setBindStatus(info, -4);
      this.socketExecutor.submit(new Runnable() {
         @Override
         public void run() {
            String param = CloudTradeInterface.getBindingParam(info);
            String url = CloudTradeInterface.postSocketBindingUrl();
            PbBindAccountManager.this.handler.post(new Runnable() {
               @Override
               public void run() {
                  PbCloudRequestInterface callback = new PbCloudRequestInterface() {
                     @Override
                     public void onReturn(JSONObject response) {
                        PbBindAccountManager.this.dismissProgress(progress);
                        if (response == null) {
                           PbBindAccountManager.this.setBindStatus(info, -99);
                        } else {
                           String bindId = response.getAsString("bindID");
                           String agreementId = response.getAsString("agreementId");
                           String agreementTplId = response.getAsString("agreementTplId");
                           int unDoneCnt = PbSTD.StringToInt(response.getAsString("unDoneCnt"));
                           if (TextUtils.isEmpty(bindId)) {
                              PbBindAccountManager.this.setBindStatus(info, -15);
                           } else {
                              PbBindAccountManager.this.setBindStatus(info, 0);
                              // The cached entry found by key may be a different object from info,
                              // so the bind fields are copied onto it; info itself only gets its
                              // status through setBindStatus.
                              BindUserInfo bindUser = PbBindAccountManager.this.getBindUser(info);
                              if (bindUser != null) {
                                 bindUser.bindId = bindId;
                                 bindUser.agreementId = agreementId;
                                 bindUser.agreementTplId = agreementTplId;
                                 bindUser.unDoneCnt = unDoneCnt;
                              }

                              Toast.makeText(PbGlobalData.getInstance().getContext(), "绑定成功", 0).show();
                              PbBindAccountManager.this.dismissProgress(progress);
                              PbBindAccountManager.this.bindTradeAccountToCloud(info.id, info.token, info.tradeAccount, info.type, "1", (AccountBindListener)null);
                              if (PbBindAccountManager.this.bindListener != null) {
                                 PbBindAccountManager.this.bindListener.onBindingComplete();
                                 PbBindAccountManager.this.bindListener = null;
                              }

                              PbBindAccountManager.this.sendBindCompleteBroadcast();
                           }
                        }
                     }

                     @Override
                     public void onStop() {
                        PbBindAccountManager.this.setBindStatus(info, -99);
                        PbBindAccountManager.this.dismissProgress(progress);
                     }
                  };
                  PbBindAccountManager.this.submitSocketRequest(url, "POST", param, callback);
               }
            });
         }
      });
   }

   /**
    * HTTP bind. Success is signalled only through completion, which runs handleBindSuccess; errors
    * go to handleBindFailure. Values are ignored because bindAccountHttpAsync never emits any.
    */
   private void bindAccountByHttp(BindUserInfo info, BindingProgress progress) {
      Observable.<String>create((emitter) -> {
         this.bindAccountHttpAsync(info, emitter);
      }).subscribeOn(Schedulers.from(this.queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).doOnSubscribe((disposable) -> {
         this.showBindProgressAsync(progress, disposable);
      }).subscribe((value) -> {
         ignoreString(value);
      }, (error) -> {
         this.handleBindFailure(progress, error);
      }, () -> {
         this.handleBindSuccess(progress, info);
      });
   }

   /**
    * A null response has already emitted its error with a -11, -12, -14 or -18 status, which is
    * then overwritten here with -99.
    */
   private void bindAccountHttpAsync(BindUserInfo info, ObservableEmitter<String> emitter) throws Exception {
      this.setBindStatus(info, -4);
      JSONObject response = this.requestJson(CloudTradeInterface.postBinding(), CloudTradeInterface.getBindingParam(info), "post", emitter, info);
      if (response == null) {
         this.setBindStatus(info, -99);
      } else {
         String bindId = response.getAsString("bindID");
         String agreementId = response.getAsString("agreementId");
         String agreementTplId = response.getAsString("agreementTplId");
         int unDoneCnt = PbSTD.StringToInt(response.getAsString("unDoneCnt"));
         if (TextUtils.isEmpty(bindId)) {
            this.setBindStatus(info, -15);
            // PromptedException is always shown by handException, regardless of how the bind was
            // started.
            emitter.onError(new PromptedException("返回空用户ID"));
         } else {
            this.setBindStatus(info, 0);
            BindUserInfo bindUser = this.getBindUser(info);
            if (bindUser != null) {
               bindUser.bindId = bindId;
               bindUser.agreementId = agreementId;
               bindUser.agreementTplId = agreementTplId;
               bindUser.unDoneCnt = unDoneCnt;
            }

            emitter.onComplete();
         }
      }
   }

   private void showBindProgressAsync(BindingProgress progress, Disposable disposable) throws Exception {
      this.showProgress(progress);
   }

   private void handleBindFailure(BindingProgress progress, Throwable error) throws Exception {
      this.dismissProgress(progress);
      this.handException(error);
   }

   /**
    * Same success steps as the relayed bind: toast, progress closed, flag "1" reported, listener
    * fired once, then the broadcast.
    */
   private void handleBindSuccess(BindingProgress progress, BindUserInfo info) throws Exception {
      Toast.makeText(PbGlobalData.getInstance().getContext(), "绑定成功", 0).show();
      this.dismissProgress(progress);
      this.bindTradeAccountToCloud(info.id, info.token, info.tradeAccount, info.type, "1", (AccountBindListener)null);
      OnBindingAccount listener = this.bindListener;
      if (listener != null) {
         listener.onBindingComplete();
         this.bindListener = null;
      }

      this.sendBindCompleteBroadcast();
   }

   /**
    * Local broadcast only, so only receivers registered with LocalBroadcastManager in this app see
    * it.
    */
   private void sendBindCompleteBroadcast() {
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
      Intent intent = new Intent();
      intent.setAction("bind_complete");
      broadcastManager.sendBroadcast(intent);
      PbLog.d("PbBroadcast", "send broadcast. action:bind_complete");
   }

   /**
    * Marks the entry as cancelled by the user and sets status -6; the pending listener hears
    * onBindingCancel once. A null entry does nothing beyond the no-op dismiss.
    */
   public void onUserCancel(BindUserInfo info) {
      this.dismissProgress((BindingProgress)null);
      if (info != null) {
         info.isUserCanceled = true;
         this.setBindStatus(info, -6);
         OnBindingAccount listener = this.bindListener;
         if (listener != null) {
            listener.onBindingCancel();
            this.bindListener = null;
         }

      }
   }

   /**
    * Being logged in to the cloud means only that a non-empty cloud certify token is stored.
    */
   private boolean isCloudLoggedIn() {
      return !this.isCertifyTokenEmpty();
   }

   private boolean isCertifyTokenEmpty() {
      return TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken());
   }

   /**
    * Only config values "1" or "2" under condition/riskTest turn the check on; a missing value or
    * any other value turns it off.
    */
   private boolean isRiskTestEnabled() {
      String riskTest = PbGlobalData.getInstance().readFromConfigCenter("condition", "riskTest");
      if (TextUtils.isEmpty(riskTest)) {
         return false;
      }

      return riskTest.equals("1") || riskTest.equals("2");
   }

   /**
    * True only when the current entry asks for the agreement and the risk-test config is on.
    */
   public boolean isNeedShowAgreement() {
      BindUserInfo currentBindUser = this.getCurrentBindUser();
      return currentBindUser != null && currentBindUser.isNeedShowAgreement() && this.isRiskTestEnabled();
   }

   /**
    * Uses the current user's login type, or "" when there is no current user; the inner method
    * then returns -2 for that case anyway.
    */
   public synchronized int getBindStatus() {
      return this.getBindStatus(PbJYDataManager.getInstance().getCurrentUser() != null ? PbJYDataManager.getInstance().getCurrentUser().getLoginType() : "");
   }

   /**
    * Returns -1 without a cloud token, -2 without a current user, and -4 when the login type has
    * no cached set or no entry matches. Otherwise it returns the matching entry's status. The
    * argument only picks the set; entries must still match the current user's account, account
    * type and login type.
    */
   public synchronized int getBindStatus(String loginType) {
      if (!this.isCloudLoggedIn()) {
         return -1;
      } else {
         PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
         if (currentUser == null) {
            return -2;
         } else {
            LinkedHashSet<BindUserInfo> users = this.getUsersOfLoginType(loginType);
            if (PbCloudUtils.isEmpty(users)) {
               return -4;
            } else {
               for (BindUserInfo info : users) {
                  if (info == null || !currentUser.getAccountType().equalsIgnoreCase(info.type) || !currentUser.getAccount().equalsIgnoreCase(info.tradeAccount) || !currentUser.getLoginType().equalsIgnoreCase(info.loginType)) {
                     continue;
                  }

                  return info.getBindStatus();
               }

               return -4;
            }
         }
      }
   }

   /**
    * Writes content to "<name>.txt" under CloudTradeDebug in the cache directory, creating the
    * folder if needed and replacing any earlier file of that name. Failures are only printed, and
    * the writer is closed in every case.
    */
   private void writeDebugFile(String fileName, String content) {
      File dir = new File(PbCacheManager.getInstance().getPbMobileCacheDir() + "/CloudTradeDebug/");
      if (!dir.exists()) {
         dir.mkdirs();
      }

      File file = new File(dir, fileName + ".txt");
      BufferedWriter writer = null;

      try {
         writer = new BufferedWriter(new FileWriter(file));
         for (char ch : content.toCharArray()) {
            writer.append(ch);
         }

         writer.flush();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         PbCloudUtils.close(writer);
      }
   }

   /**
    * Same lookup as findBindUser: exact-key set selection, then a case-insensitive three-field
    * match, with the first match in insertion order returned.
    */
   private BindUserInfo lookupBindUser(String tradeAccount, String loginType, String type) {
      LinkedHashSet<BindUserInfo> users = this.bindUsersByLoginType.get(loginType);
      if (PbCloudUtils.isEmpty(users)) {
         return null;
      } else {
         for (BindUserInfo info : users) {
            if (info.tradeAccount.equalsIgnoreCase(tradeAccount) && info.loginType.equalsIgnoreCase(loginType) && info.type.equalsIgnoreCase(type)) {
               return info;
            }
         }

         return null;
      }
   }

   public BindUserInfo getBindUser(BindUserInfo info) {
      return info == null ? null : this.lookupBindUser(info.tradeAccount, info.loginType, info.type);
   }

   /**
    * Finds the cached entry for the current trade user; it is null until initCurrentUserInfo has
    * added one.
    */
   public BindUserInfo getCurrentBindUser() {
      PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
      return currentUser == null ? null : this.lookupBindUser(currentUser.getAccount(), currentUser.getLoginType(), currentUser.getAccountType());
   }

   /**
    * Sets the agreement id on the first cached entry, searching all login types, whose bindId
    * equals the given one, and stops there. Nothing changes when no entry matches.
    */
   public void setAgreementId(String agreementId, String bindId) {
      PbLog.d("PbBindAccountManager", " setAgreementId. agreement id:" + agreementId + " user id:" + bindId);
      Map<String, LinkedHashSet<BindUserInfo>> usersMap = this.bindUsersByLoginType;
      if (usersMap != null && !usersMap.isEmpty()) {
         for (Map.Entry<String, LinkedHashSet<BindUserInfo>> entry : this.bindUsersByLoginType.entrySet()) {
            String key = entry.getKey();
            LinkedHashSet<BindUserInfo> users = entry.getValue();
            if (users != null && !users.isEmpty()) {
               Iterator<BindUserInfo> iterator = users.iterator();

               while (iterator.hasNext()) {
                  BindUserInfo info = iterator.next();
                  if (info != null && info.bindId.equals(bindId)) {
                     PbLog.d("PbBindAccountManager", " setAgreementId. find user and set bindId id:" + bindId + " agreement id:" + agreementId);
                     info.agreementId = agreementId;
                     return;
                  }
               }
            }
         }

      }
   }

   /**
    * Returns the cached set itself, so changes made by the caller change the cache.
    */
   public LinkedHashSet<BindUserInfo> getUsersOfLoginType(String loginType) {
      return this.bindUsersByLoginType.get(loginType);
   }

   /**
    * Builds a fresh entry for the current user from the global cloud login data and the current
    * trade user and cid, creating the login type's set if needed. An existing equal entry is
    * replaced, so its bindId, status and bind time are lost.
    */
   public void initCurrentUserInfo() {
      String cloudCertifyUserId = PbGlobalData.getInstance().getCloudCertifyUserId();
      String cloudCertifyToken = PbGlobalData.getInstance().getCloudCertifyToken();
      String jgid = PbGlobalData.getInstance().getJGID();
      String loginName = PbGlobalData.getInstance().getLoginName();
      String androidInfo = PbGlobalData.getInstance().getAndroidInfo();
      String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
      PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
      String account = currentUser == null ? "" : currentUser.getAccount();
      String accountType = currentUser == null ? "" : currentUser.getAccountType();
      int currentCid = PbJYDataManager.getInstance().getCurrentCid();
      String xwlb = currentUser == null ? "" : currentUser.getXwlb();
      BindUserInfo info = new BindUserInfo(cloudCertifyToken, jgid, cloudCertifyUserId, loginName, androidInfo, loginType, account, accountType, currentCid, "", xwlb);
      LinkedHashSet<BindUserInfo> users = this.bindUsersByLoginType.get(loginType);
      if (users == null) {
         users = new LinkedHashSet<>();
         this.bindUsersByLoginType.put(loginType, users);
      }

      // Removing first matters because LinkedHashSet.add keeps the existing element when an equal
      // one is present; after the removal the new object is stored and moves to the end of the
      // order.
      if (users.contains(info)) {
         users.remove(info);
      }

      users.add(info);
   }

   /**
    * Resets the cached entry after an unbind by clearing bindId and setting status -4. It writes
    * the fields directly rather than through the synchronized setter.
    */
   public void clearBasicUserInfo(String loginType, String accountType, String account) {
      BindUserInfo info = this.lookupBindUser(account, loginType, accountType);
      if (info != null) {
         info.bindId = "";
         info.bindStatus = -4;
      }
   }

   /**
    * The status goes to the cached entry found by info's keys, while the -3 start time is stamped
    * on the info object passed in; the two are the same object only when info came from the cache.
    */
   private synchronized void setBindStatus(BindUserInfo info, int bindStatus) {
      if (info != null) {
         this.setBindStatusByKey(info.tradeAccount, info.loginType, info.type, bindStatus);
         if (bindStatus == -3) {
            info.lastBindingTime = System.currentTimeMillis();
         }

      }
   }

   /**
    * When no cached entry matches, the status change is dropped.
    */
   private synchronized void setBindStatusByKey(String tradeAccount, String loginType, String type, int bindStatus) {
      BindUserInfo info = this.findBindUser(tradeAccount, loginType, type);
      if (info != null) {
         info.bindStatus = bindStatus;
      }
   }

   /**
    * Returns "" when the account has no cached entry.
    */
   public String getBindId(String account, String loginType, String accountType) {
      BindUserInfo info = this.lookupBindUser(account, loginType, accountType);
      return info == null ? "" : info.bindId;
   }

   /**
    * Resolves the trade user for a cid first; an unknown cid gives "".
    */
   public String getBindIdByCID(int cid) {
      PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
      return user != null ? this.getBindId(user.getAccount(), user.getLoginType(), user.getAccountType()) : "";
   }

   public String getCurrentBindId() {
      PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
      return currentUser != null ? this.getBindId(currentUser.getAccount(), currentUser.getLoginType(), currentUser.getAccountType()) : "";
   }

   /**
    * Same three checks as isBindQueryReady, in a different order.
    */
   public boolean isCurrentUserBind() {
      if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
         return false;
      } else if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())) {
         return false;
      } else {
         BindUserInfo currentBindUser = this.getCurrentBindUser();
         return currentBindUser != null && !TextUtils.isEmpty(currentBindUser.bindId);
      }
   }

   /**
    * Asks the config-center "mhall" server whether tid needs an adequacy test. The URL is
    * serverUrl with a fixed path appended directly, so serverUrl has to end with a separator. With
    * errcode 0, isRequire true and a non-empty promptText, the dialog gets the prompt and the
    * configured link.
    */
   public void getMHallAdequacy(String tid) {
      String serverUrl = PbGlobalData.getInstance().readFromConfigCenter("mhall", "serverUrl");
      if (!TextUtils.isEmpty(serverUrl)) {
         String url = serverUrl + "Android/app/adequacy/test/require";
         PbAsyncHttpClient client = new PbAuthAsynHttpClient();
         PbRequestParams params = new PbRequestParams();
         params.put("tid", tid);
         client.get(url, params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
               super.onSuccess(response);

               try {
                  JSONObject json = (JSONObject)JSONValue.parse(response);
                  if (json != null) {
                     int errcode = json.getAsNumber("errcode").intValue();
                     if (errcode == 0) {
                        JSONObject body = (JSONObject)json.get("body");
                        // A missing or non-boolean isRequire throws here, and the empty catch
                        // below drops the reply.
                        if (body != null && (Boolean)body.get("isRequire")) {
                           String promptText = body.getAsString("promptText");
                           if (!TextUtils.isEmpty(promptText)) {
                              String linkUrl = PbGlobalData.getInstance().readFromConfigCenter("mhall", "linkUrl");
                              if (PbBindAccountManager.this.propDialog != null) {
                                 PbBindAccountManager.this.propDialog.onMHallAdequacy(promptText, linkUrl);
                              }
                           }
                        }
                     } else {
                        PbLog.d(PbBindAccountManager.TAG, "errorCode=" + errcode);
                     }
                  }

               } catch (Exception e) {
               }
            }

            @Override
            public void onFailure(Throwable error, String response) {
               super.onFailure(error, response);
            }
         });
      }
   }

   /**
    * No-op subscriber hooks; the streams that use them need a consumer but nothing to do with the
    * value.
    */
   private static void ignoreDisposable(Disposable disposable) throws Exception {
   }

   private static void ignoreValue(Object value) throws Exception {
   }

   private static void ignoreString(String value) throws Exception {
   }

   /**
    * Marks errors whose message is meant for the user; handException always shows it.
    */
   class PromptedException extends Throwable {
      public PromptedException(String message) {
         super(message);
      }
   }

   /**
    * keepSilent lets background requests fail without a prompt while handException still counts
    * them as handled.
    */
   class ServerException extends PromptedException {
      boolean keepSilent;

      public ServerException(String message, boolean keepSilent) {
         super(message);
         this.keepSilent = keepSilent;
      }

      /**
       * The one-argument form is never silent; AuthTokenException uses it.
       */
      public ServerException(String message) {
         super(message);
         this.keepSilent = false;
      }
   }

   /**
    * Raised for cloud code "401"; both exception handlers show it with the auth prompt.
    */
   class AuthTokenException extends ServerException {
      public AuthTokenException(String message) {
         super(message);
      }
   }

   /**
    * Callback for checkTradeToken: followUp runs once on every path, and successLogin runs just
    * before it when a token was returned.
    */
   public interface LoginWithTrade {
      void followUp();

      void successLogin(JSONObject loginUser);
   }

   /**
    * Completion hook for bindTradeAccountToCloud; onFinished carries no result, so success and
    * failure look the same.
    */
   interface AccountBindListener {
      void onFinished();
   }
}
