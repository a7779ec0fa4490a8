/*
 * Keeps the remembered login accounts in one shared list. The list is filled lazily from a JSON
 * array stored under a single preference key, and it is written back in full after each add or
 * successful removal. Every public instance method is synchronized on the single instance and
 * first calls ensureLoaded, so a read that comes before any initHistoryAccountData still parses
 * the stored text.
 */
package com.galrero.uimanager.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * The trade accounts remembered on the login screen, most recent first, kept in the preferences.
 * An account is the same account when login type, account type and number match.
 */
public class PbJYAccountDataManager {
    private static final String PREF_FILE = "com.galrero.preference.uimanager";
    private static final String PREF_KEY = "PbKey_History_Trade_Accounts";

    private static PbJYAccountDataManager instance;

    private final ArrayList<PbUser> accounts = new ArrayList<>();
    /**
     * Set after the first parse. A later explicit initHistoryAccountData call still re-reads the
     * stored text and replaces the list.
     */
    private boolean loaded;

    public static synchronized PbJYAccountDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYAccountDataManager();
        }
        return instance;
    }

    /**
     * Reads the remembered accounts from the preferences.
     */
    public synchronized void initHistoryAccountData(Context context) {
        // A null context, which is how ensureLoaded calls this, skips engine init and relies on
        // the engine having been set up earlier.
        if (context != null) {
            PbPreferenceEngine.getInstance().init(context);
        }
        accounts.clear();
        // A missing key yields "[]". Anything that does not parse into a JSONArray leaves the list
        // empty, and elements that are not objects are skipped. PbUser's constructor turns absent
        // keys into "".
        Object parsed = JSONValue.parse(PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY, "[]"));
        if (parsed instanceof JSONArray) {
            for (Object o : (JSONArray) parsed) {
                if (o instanceof JSONObject) {
                    JSONObject j = (JSONObject) o;
                    accounts.add(new PbUser(j.getAsString("loginType"), j.getAsString("accountType"), j.getAsString("account"),
                            j.getAsString("branchCode"), j.getAsString("bankCode"), j.getAsString("nodeId"), j.getAsString("ppfType")));
                }
            }
        }
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            initHistoryAccountData(null);
        }
    }

    /**
     * The remembered accounts of one login type, most recent first.
     */
    public synchronized ArrayList<PbUser> getAccountListByLoginType(String loginType) {
        ensureLoaded();
        ArrayList<PbUser> list = new ArrayList<>();
        for (PbUser user : accounts) {
            // A null loginType is compared as "", so it matches only entries with an empty login
            // type. The comparison ignores case.
            if (user.getLoginType().equalsIgnoreCase(loginType == null ? "" : loginType)) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * Remembers the account at the given position (0 is the top), replacing its earlier entry.
     */
    public synchronized void AddToMyTradeAccount(PbUser user, int position) {
        if (user == null) {
            return;
        }
        ensureLoaded();
        // Dropping the earlier match first keeps one entry per account, and the clamp below then
        // works on the shortened size.
        remove(user);
        // Worked example: with 3 entries left, position 7 appends at index 3 and position -2
        // inserts at index 0.
        accounts.add(Math.max(0, Math.min(position, accounts.size())), user);
        save();
    }

    public synchronized void RemoveFromMyTradeAccount(PbUser user) {
        if (user == null) {
            return;
        }
        ensureLoaded();
        // Only writes to the preferences when an entry was actually removed.
        if (remove(user)) {
            save();
        }
    }

    private boolean remove(PbUser user) {
        boolean removed = false;
        // Walks backwards so that removing index i does not shift entries it has not visited yet.
        // It removes every match, not only the first.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            PbUser old = accounts.get(i);
            // Login type and account type match ignoring case, while the account number must match
            // exactly. Branch, bank, node and ppfType play no part.
            if (old.getLoginType().equalsIgnoreCase(user.getLoginType()) && old.getAccountType().equalsIgnoreCase(user.getAccountType())
                    && old.getAccount().equals(user.getAccount())) {
                accounts.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Writes the seven keys the loader reads and replaces the whole stored array. xwlb, server
     * details, tokens and cid are not written.
     */
    private void save() {
        JSONArray array = new JSONArray();
        for (PbUser user : accounts) {
            JSONObject j = new JSONObject();
            j.put("loginType", user.loginType);
            j.put("accountType", user.accountType);
            j.put("account", user.account);
            j.put("branchCode", user.branchCode);
            j.put("bankCode", user.bankCode);
            j.put("nodeId", user.nodeId);
            j.put("ppfType", user.ppfType);
            array.add(j);
        }
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_KEY, array.toJSONString());
    }
}
