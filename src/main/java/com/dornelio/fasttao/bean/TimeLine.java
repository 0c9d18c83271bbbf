/*
 * Model of one timeline entry built from an org.json object, where parser copies each key that is
 * present through its setter. The mtime text is turned into milliseconds by formatDataToTime,
 * using the pattern yyyy-MM-dd HH:mm:ss. Keys that are absent leave the current value unchanged,
 * so calling parser again only overwrites the fields the new object contains. Unlike the other
 * beans, it does not extend ResponseObject.
 */
package com.dornelio.fasttao.bean;

import com.dornelio.fasttao.core.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLine{
    private String store_id;
    private String id;
    private String uid;
    private String action;
    private String action_title;
    private String action_detail;
    private String type;
    private String credit;
    /**
     * Milliseconds since the epoch, or 0 when the source text is empty or cannot be parsed.
     */
    private long mtime;




    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }

    public String getAction_detail() {
        return action_detail;
    }

    public void setAction_detail(String action_detail) {
        this.action_detail = action_detail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    /**
     * A null opt fails every check, so nothing changes. If getString throws, the copy stops at
     * that key: earlier fields stay set, later ones are skipped, and the exception is printed
     * rather than thrown.
     */
    public void parser(JSONObject opt) {
        try {
            if (opt != null && opt.has("id")) {
                setId(opt.getString("id"));
            }
            if (opt != null && opt.has("store_id")) {
                setStore_id(opt.getString("store_id"));
            }
            if (opt != null && opt.has("uid")) {
                setUid(opt.getString("uid"));
            }
            if (opt != null && opt.has("action")) {
                setAction(opt.getString("action"));
            }
            if (opt != null && opt.has("action_title")) {
                setAction_title(opt.getString("action_title"));
            }
            if (opt != null && opt.has("action_detail")) {
                setAction_detail(opt.getString("action_detail"));
            }
            if (opt != null && opt.has("type")) {
                setType(opt.getString("type"));
            }
            if (opt != null && opt.has("credit")) {
                setCredit(opt.getString("credit"));
            }
            if (opt != null && opt.has("mtime")) {
                // The value is read as a string first, so the server must send it as date text and
                // not as a number of milliseconds.
                setMtime(formatDataToTime(opt.getString("mtime")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Uses the device's default time zone, and SimpleDateFormat is lenient by default, so month 13
     * rolls over into January of the next year. parse also accepts text that has extra characters
     * after a valid date.
     */
    private long formatDataToTime(String strDate) {
        try {
            // When StringUtils.isNullOrEmpty returns true, 0 is returned without any parsing.
            if (!StringUtils.isNullOrEmpty(strDate)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return format.parse(strDate).getTime();
            } else {
                return 0l;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, so bad text gives the same 0 as empty text.
        return 0l;
    }

}
