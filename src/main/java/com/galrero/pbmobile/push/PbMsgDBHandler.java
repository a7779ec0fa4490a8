/*
 * Stores incoming push messages as rows of the local SQLite table "hdpromsg" through one shared
 * handler. getInstance creates the handler on first use, and its constructor opens the database
 * through PbMsgDBOpenHelper. addMsg then builds each row from a timestamp, the title, the body, an
 * unread flag of 0 and the fields that parseMsgKvalue splits out of the payload's "k" entry. The
 * database handle is shared state, and initSQLite can replace it with one opened by name from the
 * stored context.
 */
package com.galrero.pbmobile.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.Calendar;

import net.minidev.json.JSONObject;

public class PbMsgDBHandler {
    /**
     * Shared instance; it stays null until the first getInstance call.
     */
    public static PbMsgDBHandler mInstance;
    private SQLiteDatabase database;
    private PbMsgDBOpenHelper dbHelper;
    public static final String DB_NAME = "pbmsgs.db";
    public String mTypeMD5 = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
    private Context context;

    //构造方法私有
    private PbMsgDBHandler(Context context)
    {
        this.context = context;
        dbHelper = new PbMsgDBOpenHelper(this.context, DB_NAME, null, 1,null);
        // Database version 1 is passed to the helper; this handle is the one addMsg inserts into
        // unless initSQLite replaces it.
        database = dbHelper.getReadableDatabase();
    }

    public static PbMsgDBHandler getInstance(Context context)
    {
        // The first caller's context is kept for the life of the instance, and contexts passed to
        // later calls are ignored.
        if(mInstance == null)
        {
            mInstance = new PbMsgDBHandler(context);
       }
        return mInstance;
    }

    /**
     * Initializes the SQLite database.
     *
     * @param context Context
     */
    public void initSQLite(Context context)
    {
        // Opens the database by name through the context captured at construction, not the
        // argument, and replaces the handle the constructor opened.
        database = this.context.openOrCreateDatabase(DB_NAME, 0, null);
    }


    public long addMsg(String msgTitle,String msgCont,JSONObject pushInfo)
    {
        long result = 0;

        ContentValues values = new ContentValues();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String date = year +"-"+month +"-"+day ;
        String time = date + " " + hour+":"+minute+":"+second;

        // Only seconds are zero-padded, so 09:05:03 on the 7th of March is stored with date part
        // "-3-7" and time part "9:5:03".
        if(second < 10)
        {
            time = date + " " + hour+":"+minute+":"+"0"+second;
        }

        values.put("time",time);
        values.put("title",msgTitle);
        values.put("cont",msgCont);
        values.put("readed",0);

        // Payload keys are optional; without "k" the row gets no msgid, typeid, mode or cut
        // values.
        if (pushInfo.containsKey("k")) {
            String kValue = pushInfo.getAsString("k");
            parseMsgKvalue(kValue,values);
        }
        if (pushInfo.containsKey("p")) {
            String pValue = pushInfo.getAsString("p");
            parseMsgPvalue(pValue,values);
        }

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        result = database.insert("hdpromsg",null,values);

        return result;
    }

    public boolean parseMsgKvalue(String kValue,ContentValues values)
    {
        boolean result = false;
        //K值格式 msgid,typeid,mode,cut
        String[] kStrArray = kValue.split(",");
        // The k value must hold at least four comma-separated fields, in the order msgid, typeid,
        // mode, cut. With fewer fields an ArrayIndexOutOfBoundsException is thrown before anything
        // is put, and extra fields are ignored.
        String msgidStr = kStrArray[0];
        String typeidStr = kStrArray[1];
        String modeStr = kStrArray[2];
        String cutStr = kStrArray[3];

        long msgid = PbSTD.StringToLong(msgidStr);
        int typeid = PbSTD.StringToInt(typeidStr);
        int mode = PbSTD.StringToInt(modeStr);
        int cut = PbSTD.StringToInt(cutStr);

        values.put("msgid",msgid);
        values.put("typeid",typeid);
        values.put("mode",mode);
        values.put("cut",cut);

        // The result is true whenever the four values were put; failures surface only as
        // exceptions.
        result = true;
        return result;
    }

    public boolean parseMsgPvalue(String pValue,ContentValues values)
    {
        boolean result = false;

        // The p value is split, but nothing is put into values, so no column comes from "p".
        String[] pStrArray = pValue.split(",");
        result = true;
        return result;
    }
}
