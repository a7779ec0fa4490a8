/*
 * Keeps process-wide login, call and meeting state for the Cloudroom video SDK in one lazily
 * created instance. The constructor registers it as a Handler.Callback with PbMgrCallback and
 * PbVideoCallback. handleMessage then updates the fields from the message codes they deliver: code
 * 12 stores the login ID and server flag, 11 and 13 clear state, 101 records the meeting entry
 * time on success, and 17 and 18 reset it. enterMeeting needs the login ID to be set first,
 * because it hands that ID to the SDK. The queue lookups return copies of entries from the shared
 * queue list, and getErrStr turns SDK error codes into user-facing Chinese text.
 */
package com.galrero.uimanager.data.cloudroom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.QueueInfo;
import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class PbVideoSDKHelper implements Handler.Callback
{
    /**
     * Also serves as the lock object in getInstance.
     */
    private static final String TAG = "VideoCallSDKMgr";

    /** 单例对象*/
    private static PbVideoSDKHelper mInstance = null;

    /**
     * Set from message 12 or setLoginUserID and cleared by messages 11 and 13; null means no login
     * is recorded.
     */
    private String mLoginUserID = null;
    /**
     * True only when the login message's cookie is exactly "server"; cleared together with the
     * login ID.
     */
    private boolean mBServer = false;
    private String mPeerUserId = null;

    private String mCallId = null;

    /**
     * Milliseconds since the epoch of the last successful meeting entry, or 0 when none has been
     * recorded or after messages 17 and 18.
     */
    private long mEnterTime = 0;

    /**
     * Queue list searched by both lookup methods; getQueueInfos returns this same list instance
     * rather than a copy.
     */
    private ArrayList<QueueInfo> mQueueInfos = new ArrayList<QueueInfo>();
    private ArrayList<Integer> mServiceQueues = new ArrayList<Integer>();

    /** 私有化构造函数, 只提供getInstance供外部获取对象*/
    private PbVideoSDKHelper() {
        // Registering here means handleMessage starts receiving messages as soon as the first
        // getInstance call creates the object.
        PbMgrCallback.getInstance().registerCallback(this);
        PbVideoCallback.getInstance().registerCallback(this);
    }

    /** 获取此管理类的单例对象*/
    public static PbVideoSDKHelper getInstance()
    {
        // Creation happens under the lock so two threads can't build two instances, each
        // registering its own callbacks.
        synchronized(TAG) {
            if (mInstance == null) {
                mInstance = new PbVideoSDKHelper();
            }
        }
        return mInstance;
    }

    /** 处理主引擎消息*/
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what) {

            // A bundle cookie of "server" marks this login as the server side; a missing cookie
            // makes getString return null, which compares false. msg.obj must be a String or the
            // cast throws.
            case 12: {
                Bundle bundle = msg.getData();
                mBServer = "server".equals(bundle.getString("cookie"));
                mLoginUserID = (String)msg.obj;
            }
            break;

            // Both codes clear login and call state together, so callers see no peer or call ID
            // left over from an earlier session.
            case 11:
            case 13: {

                /** 清空登录与通话状态*/
                mBServer = false;
                mPeerUserId = null;
                mCallId = null;
                mLoginUserID = null;
            }
            break;

            // msg.obj must carry a CRVIDEOSDK_ERR_DEF result for this code.
            case 101: {
                enterMeetingRslt((CRVIDEOSDK_ERR_DEF)msg.obj);
            }
            break;

            case 17:
            case 18: {
                mEnterTime = 0;
            }
            break;
        }
        // Returning false reports the message as not consumed under the Handler.Callback contract,
        // so other handling of it still runs.
        return false;
    }

    /** 取得登录用户ID*/
    public String getLoginUserID() {
        return mLoginUserID;
    }

    /** 设置登录用户ID*/
    public void setLoginUserID(String sUserID) {
        mLoginUserID = sUserID;
    }

    /** 是否为服务器*/
    public boolean bServer() {
        return mBServer;
    }

    /** 获取对方用户ID*/
    public String getPeerUserId() {
        return mPeerUserId;
    }

    /** 设置对方用户ID*/
    public void setPeerUserId(String sPeerId) {
        mPeerUserId = sPeerId;
    }

    /** 获取通话ID*/
    public String getCallId() {
        return mCallId;
    }

    /** 设置通话ID*/
    public void setCallId(String sCallId) {
        mCallId = sCallId;
    }

    /** 获取进入会议室的时间*/
    public long getEnterTime()
    {
        return mEnterTime;
    }

    /** 获取所有队列信息*/
    public  ArrayList<QueueInfo> getQueueInfos()
    {
        return mQueueInfos;
    }

    /** 根据JGID与营业部ID获取队列信息*/
    public QueueInfo getQueueInfoWithJGID(String sJGID, String sYYB)
    {
        if (sJGID == null || sYYB == null)
            return null;

        // Queues are matched on a desc of the form JGID-YYB; for example JGID "8" and YYB "1001"
        // match a queue whose desc is "8-1001". Only the first match is returned.
        String sDesc = sJGID + "-" + sYYB;

        for (int i = 0; i < mQueueInfos.size(); i++) {
            QueueInfo queue = mQueueInfos.get(i);

            if (sDesc.equals(queue.desc)) {

                // 需要深度拷贝
                QueueInfo queueInfo = new QueueInfo();
                // The result is a new QueueInfo with name, prio, desc and queID copied over, so
                // callers can change it without touching the shared list.
                queueInfo.name = queue.name;
                queueInfo.prio = queue.prio;
                queueInfo.desc = queue.desc;
                queueInfo.queID = queue.queID;
                return queueInfo;
            }
        }

        return null;
    }

    /** 根据营业部ID获取队列信息*/
    public QueueInfo getQueueInfoWithYYB(String sYYB)
    {
        if (sYYB == null)
            return null;

        for (int i = 0; i < mQueueInfos.size(); i++) {
            QueueInfo queue = mQueueInfos.get(i);

            // Here sYYB is compared with the queue's queID as rendered by PbSTD.IntToString, not
            // with desc; the first matching queue is copied as in getQueueInfoWithJGID.
            if (sYYB.equals(PbSTD.IntToString(queue.queID))) {

                // 需要深度拷贝
                QueueInfo queueInfo = new QueueInfo();
                queueInfo.name = queue.name;
                queueInfo.prio = queue.prio;
                queueInfo.desc = queue.desc;
                queueInfo.queID = queue.queID;
                return queueInfo;
            }
        }

        return null;
    }

    /** 取服务队列*/
    public ArrayList<Integer> getServiceQueues() {
        return mServiceQueues;
    }

    /** 进入会议室*/
    public void enterMeeting(int nMeetID, String sPwd)
    {
        // The meeting callback is set before entering so the entry result reaches PbVideoCallback.
        // The login ID is passed for both user arguments and is null unless a login was recorded.
        CloudroomVideoMeeting.getInstance().setMeetingCallBack(PbVideoCallback.getInstance());
        CloudroomVideoMeeting.getInstance().enterMeeting(nMeetID, sPwd, mLoginUserID, mLoginUserID);
    }

    /** 进入会议室结果*/
    private void enterMeetingRslt(CRVIDEOSDK_ERR_DEF nResult)
    {
        // Only a CRVIDEOSDK_NOERR result stamps the time; a failed entry leaves the previous value
        // in place.
        if (nResult == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            mEnterTime = System.currentTimeMillis();
        }
    }

    /**
     * Maps SDK error codes to Chinese messages for display. Any code not listed, CRVIDEOSDK_NOERR
     * included, yields "未知错误", and a null argument throws NullPointerException from the enum
     * switch.
     */
    public String getErrStr(CRVIDEOSDK_ERR_DEF nResult)
    {
        switch (nResult)
        {
            case CRVIDEOSDK_OUTOF_MEM://内存不足
                return "内存不足";

            case CRVIDEOSDK_INNER_ERR://SDK内部错误
                return "SDK内部错误";

            case CRVIDEOSDK_MISMATCHCLIENTVER://不支持的sdk版本
                return "不支持的sdk版本";

            case CRVIDEOSDK_MEETPARAM_ERR://参数错误
                return "参数错误";

            case CRVIDEOSDK_ERR_DATA: //无效数据
                return "无效数据";

            //AUTH
            case CRVIDEOSDK_ANCTPSWD_ERR://帐号密码不正确
                return "帐号密码不正确";

            case CRVIDEOSDK_LOGINSTATE_ERROR://状态错误
                return "状态错误";

            case CRVIDEOSDK_USER_BEEN_KICKOUT: //被挤下线（一个账号在不同设备登录）
                return "被挤下线（帐号在别处登录）";

            case CRVIDEOSDK_SERVER_EXCEPTION: //服务异常
                return "服务异常";

            //NET
            case CRVIDEOSDK_NETWORK_INITFAILED:   //网络初始化失败
                return "网络初始化失败";

            case CRVIDEOSDK_NO_SERVERINFO:
                return "没有服务器信息";

            case CRVIDEOSDK_NOSERVER_RSP:
                return "服务器无响应";

            case CRVIDEOSDK_CREATE_CONN_FAILED: //创建连接失败
                return "创建连接失败";

            case CRVIDEOSDK_SOCKETEXCEPTION: //socket异常
                return "socket异常";

            case CRVIDEOSDK_SOCKETTIMEOUT:      //网络超时
                return "网络超时";

            case CRVIDEOSDK_FORCEDCLOSECONNECTION:
                return "连接被关闭";

            case CRVIDEOSDK_CONNECTIONLOST:
                return "连接丢失";

            case CRVIDEOSDK_QUE_ID_INVALID:
                return "队列ID错误";

            case CRVIDEOSDK_QUE_NOUSER:
                return "没有用户在排队";

            case CRVIDEOSDK_QUE_USER_CANCELLED:
                return "排队用户已取消";

            case CRVIDEOSDK_QUE_SERVICE_NOT_START:
                return "队列服务没有初始化";

            case CRVIDEOSDK_ALREADY_OTHERQUE:
                return "已在其它队列排队(客户只能在一个队列排队)";

            case CRVIDEOSDK_INVALID_CALLID:
                return "无效的呼叫ID";

            case CRVIDEOSDK_ERR_CALL_EXIST:
                return "已在呼叫中";

            case CRVIDEOSDK_ERR_BUSY:
                return "对方忙";

            case CRVIDEOSDK_ERR_OFFLINE:
                return "对方不在线";

            case CRVIDEOSDK_ERR_NOANSWER:
                return "对方无应答";

            case CRVIDEOSDK_ERR_USER_NOT_FOUND:
                return "用户不存在";

            case CRVIDEOSDK_ERR_REFUSE:
                return "对方拒接";

            case CRVIDEOSDK_MEETNOTEXIST:
                return "会话不存在或已结束";

            case CRVIDEOSDK_AUTHERROR:
                return "会话密码不正确";

            case CRVIDEOSDK_MEMBEROVERFLOWERROR:
                return "会话终端数量已满（购买的license不够)";

            case CRVIDEOSDK_RESOURCEALLOCATEERROR:
                return "分配会议资源失败";

            default:
                return "未知错误";
        }
    }
}
