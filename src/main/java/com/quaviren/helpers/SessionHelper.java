/*
 * Static access point for a shared key/value session map that is held by the SessionManager
 * singleton. Besides general attributes, it stores the current Member, their MemberStats and their
 * MyPowers under fixed Constants keys. The member-field getters all go through getMySelf. When no
 * member is stored or a cast or parse fails, they return null, or 0 for the numeric id. Stats are
 * loaded lazily by getMyStatus, and the lives, level, episode, neo and ad-free checks all read
 * from it.
 */
package com.quaviren.helpers;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.Member;
import com.quaviren.entities.MemberStats;
import com.quaviren.managers.SessionManager;
import com.quaviren.models.MyPowers;

import java.util.HashMap;

public class SessionHelper {

    public static HashMap getSession()
    {
        return SessionManager.getInstance().session;
    }

    public static void setAttribute (Object val, String key)
    {
        getSession().put(key,val);
    }

    /**
     * The int is autoboxed, so getAttribute later hands back an Integer for this key.
     */
    public static void setAttribute (int val, String key)
    {
        getSession().put(key,val);
    }

    /**
     * This removes the member, stats and powers along with every other attribute, so the next
     * getMyStatus call queries DBHelper again.
     */
    public static void deleteSession()
    {
        getSession().clear();
    }

    public static Object getAttribute (String key)
    {
        return getSession().get(key);
    }

    public static boolean hasAttribute (String key)
    {
        return getSession().containsKey(key);
    }

    public static boolean containsAttribute (String key)
    {
        return getSession().containsKey(key);
    }

    public static void deleteAttribute (String key)
    {
        getSession().remove(key);
    }

    public static void setMyself (Member me)
    {
        getSession().put(Constants.sessME, me);
    }

    public static Member getMySelf()
    {
        Member result = null;
        try {
            // If something other than a Member was stored under this key, the ClassCastException
            // is caught and null is returned.
            result = (Member)getSession().get(Constants.sessME);
        }
        catch(Exception e)
        {
            result = null;
        }

        return result;
    }

    public static String getMyId()
    {
        String result = null;
        try {
            Member m = getMySelf();
            if (m == null)
                return null;

            result = m.getUid();
        }
        catch(Exception e)
        {
            result = null;
        }

        return result;
    }

    public static String getMyEuid()
    {
        String result = null;
        try {
            Member m = getMySelf();
            if (m == null)
                return null;

            result = m.getEuid();
        }
        catch(Exception e)
        {
            result = null;
        }

        return result;
    }

    public static int getMyNumberId()
    {
        int result = 0;
        try {
            Member m = getMySelf();
            if (m == null)
                return 0;

            // A numeric uid such as "42" gives 42. A null or non-numeric uid throws, and that ends
            // as 0, so 0 means either no member or an unparseable id.
            result = Integer.parseInt(m.getUid());
        }
        catch(Exception e)
        {
            result = 0;
        }

        return result;

    }

    public static String getMyFirstname()
    {
        String result = null;
        try {
            Member m = getMySelf();
            if (m == null)
                return null;

            result = m.getFirstname();
        }
        catch(Exception e)
        {
            result = null;
        }

        return result;
    }

    public static void setMyStatus (MemberStats stat)
    {
        getSession().put(Constants.sessMEMBERSTATUS, stat);
    }

    public static MemberStats getMyStatus()
    {
        MemberStats meStatus = (MemberStats)SessionHelper.getAttribute(Constants.sessMEMBERSTATUS);
        if (meStatus == null)
        {
            meStatus = DBHelper.getMemberStats();
            // This falls back to loading from core data when there is no stats row. If both calls
            // give null, null is stored, but get still returns null, so the next call retries.
            if(meStatus == null)
                meStatus = DBHelper.loadMemberRecordFromCoreData(null);
            SessionHelper.setMyStatus(meStatus);
        }
        return meStatus;
    }

    public static boolean isNeo()
    {
        return getMyStatus().getIsneo() == 1;
    }


    public static boolean IamAdfree()
    {
        // Paid users return true before stats are loaded at all.
        if (MyApplication.getInstance().isPaidUser())
            return true;

        // The second getMyStatus call reads the entry that the first call cached.
        return getMyStatus() == null?false:getMyStatus().getAdfree() == 1;
    }

    public static int getMyLives() {
        // This call loads and caches the stats, so isNeo and getLife below both read that same
        // stored record. Neo members report 5 whatever their stored life is.
        getMyStatus();
        if (SessionHelper.isNeo()) // Neo always reports 5 lives
            return 5;

        return getMyStatus().getLife();
    }

    public static int getMyLevel() { return getMyStatus().getLevel(); }

    public static int getMyEpisode() { return getMyStatus().getEpisode(); }

    public static void setMyPowers (MyPowers powers)
    {
        getSession().put(Constants.sessPOWERSTATUS, powers);
    }

    public static MyPowers getMyPowers()
    {
        // This returns null until setMyPowers has run, and again after deleteSession.
        return (MyPowers)SessionHelper.getAttribute(Constants.sessPOWERSTATUS);
    }
}
