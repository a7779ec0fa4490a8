/*
 * Holds one notice, filled from one of three sources: the push-link constructor, readFields over a
 * JSON object from an online push or queried message, or a Parcel. String fields start empty and
 * readFields turns missing keys into empty strings, so readers compare text without null checks;
 * numeric fields are converted with PbSTD. Being Parcelable lets the bean travel in intents, as in
 * the triggered-order broadcast.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * One cloud notice: a push link (k/p/l/title/content/url), an online push of the notice module
 * or a queried message. Condition and stop-profit notices also carry the order fields.
 */
public class PbNotificationBean implements Parcelable {

    public long msgId;
    public int msgTypeInt;
    public String msgStatus = "";
    public String msgNumber = "";
    public String title = "";
    public String content = "";
    public String url = "";
    public int platform;
    public int style;
    public boolean online;
    public String marketCode = "";
    public String contractCode = "";
    public String kpbz = "";
    public String mmFx = "";
    public String wtNum = "";
    public String wtPrice = "";

    public PbNotificationBean() {
    }

    /**
     * p is the JSON object of the link's extra fields, in the form of an online push.
     */
    public PbNotificationBean(String msgId, String p, int msgTypeInt, String title, String content, int level, String url) {
        // Extra fields are read first, so the arguments below override the id, type, title,
        // content and url taken from p; a p that is empty or not a JSON object is skipped.
        Object extra = TextUtils.isEmpty(p) ? null : JSONValue.parse(p);
        if (extra instanceof JSONObject) {
            readFields((JSONObject) extra);
        }
        this.msgId = PbSTD.StringToLong(msgId);
        this.msgTypeInt = msgTypeInt;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        // The level argument is stored in platform and replaces any platform read from p.
        this.platform = level;
        this.url = url == null ? "" : url;
    }

    /**
     * online is left unchanged here; pareseOnlinePush sets it after calling this method.
     */
    void readFields(JSONObject o) {
        msgId = PbSTD.StringToLong(o.getAsString("msg_id"));
        msgTypeInt = PbSTD.StringToInt(o.getAsString("msg_type"));
        msgStatus = text(o, "msg_status");
        msgNumber = text(o, "msg_number");
        title = text(o, "title");
        content = text(o, "content");
        url = text(o, "url");
        platform = PbSTD.StringToInt(o.getAsString("platform"));
        style = PbSTD.StringToInt(o.getAsString("style"));
        marketCode = text(o, "market_code");
        contractCode = text(o, "contract_code");
        kpbz = text(o, "kpbz");
        mmFx = text(o, "mmfx");
        wtNum = text(o, "wt_num");
        wtPrice = text(o, "wt_price");
    }

    private static String text(JSONObject o, String key) {
        String v = o.getAsString(key);
        return v == null ? "" : v;
    }

    /**
     * Condition and stop-profit notices report a triggered order with status "1".
     */
    public boolean isStatusOk() {
        return "1".equals(msgStatus);
    }

    protected PbNotificationBean(Parcel in) {
        // The read order must match writeToParcel exactly; a new field goes at the same position
        // in both methods.
        msgId = in.readLong();
        msgTypeInt = in.readInt();
        msgStatus = in.readString();
        msgNumber = in.readString();
        title = in.readString();
        content = in.readString();
        url = in.readString();
        platform = in.readInt();
        style = in.readInt();
        // online travels as a byte, 1 or 0, because the writer below stores it that way.
        online = in.readByte() != 0;
        marketCode = in.readString();
        contractCode = in.readString();
        kpbz = in.readString();
        mmFx = in.readString();
        wtNum = in.readString();
        wtPrice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgId);
        dest.writeInt(msgTypeInt);
        dest.writeString(msgStatus);
        dest.writeString(msgNumber);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeInt(platform);
        dest.writeInt(style);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeString(marketCode);
        dest.writeString(contractCode);
        dest.writeString(kpbz);
        dest.writeString(mmFx);
        dest.writeString(wtNum);
        dest.writeString(wtPrice);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so there are no special contents.
        return 0;
    }

    public static final Creator<PbNotificationBean> CREATOR = new Creator<PbNotificationBean>() {
        @Override
        public PbNotificationBean createFromParcel(Parcel in) {
            return new PbNotificationBean(in);
        }

        @Override
        public PbNotificationBean[] newArray(int size) {
            return new PbNotificationBean[size];
        }
    };
}
