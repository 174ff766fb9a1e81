package com.quaviren.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.quaviren.MyApplication;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.EpisodeStat;
import com.quaviren.entities.MemberMessage;
import com.quaviren.entities.PowerStat;
import com.quaviren.entities.UnlockStat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

/**
 * DBHelper's calls that reach the EPISODE_STAT, UNLOCK_STAT, POWER_STAT and MEMBER_MESSAGE tables
 * store their rows and read them back. Nobody is signed in, so DBHelper matches rows of any
 * member.
 *
 * MyApplication.onCreate also starts Play Games, ads and sounds, so the test runs under a plain
 * Application and opens the database the way MyApplication does: an instance (which makes
 * MyApplication.getInstance() return it) runs its own setupDB, greenDAO's DaoMaster over the file
 * "ServerWzodb". Robolectric gives every test an empty data directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperDaoTest {

    private DaoSession daoSession;

    @Before
    public void openDatabase() throws Exception {
        MyApplication app = new MyApplication();
        Field context = MyApplication.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(app, RuntimeEnvironment.getApplication());
        Method setupDB = MyApplication.class.getDeclaredMethod("setupDB");
        setupDB.setAccessible(true);
        setupDB.invoke(app);
        daoSession = MyApplication.getInstance().getDaoSession();
        // The session map is static; start every test with no player and no cached powers.
        SessionHelper.deleteSession();
    }

    /** Forgets the entities greenDAO keeps in memory, so the next reads come from the database. */
    private void forgetCachedRows() {
        daoSession.clear();
    }

    @Test
    public void unlockingAnEpisodeStoresItsEpisodeAndUnlockRows() throws Exception {
        assertTrue(DBHelper.getLockedItems(0, 3).isEmpty());

        // What LevelCompleteActivity does before offering the episode: an open (status 0) lock.
        UnlockStat lock = DBHelper.addLockedItem(0, 3);
        assertNotNull(lock.getObjectId());
        forgetCachedRows();
        List<UnlockStat> locked = DBHelper.getLockedItems(0, 3);
        assertEquals(1, locked.size());
        assertEquals(0, locked.get(0).getType());
        assertEquals(3, locked.get(0).getItemid());
        assertEquals(0, locked.get(0).getStatus());
        assertEquals(1, locked.get(0).getSyncStatus());
        assertTrue(DBHelper.getUnlockedStatus(0, 3).isEmpty());

        // Buying "episode3" unlocks it: the lock row turns to status 1 and the episode row unlocks.
        DBHelper.addPurchase(daoSession, new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":"
                + "\"com.quaviren.tonydumdum\",\"productId\":\"episode3\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token\"}", "signature"), true);

        forgetCachedRows();
        assertTrue(DBHelper.getLockedItems(0, 3).isEmpty());
        List<UnlockStat> unlocked = DBHelper.getUnlockedStatus(0, 3);
        assertEquals(1, unlocked.size());
        assertEquals(lock.getObjectId(), unlocked.get(0).getObjectId());
        assertEquals(1, unlocked.get(0).getStatus());
        assertEquals(1, unlocked.get(0).getSyncStatus());

        EpisodeStat episode = DBHelper.getEpisodeStat(3);
        assertEquals(3, episode.getEpisode());
        assertFalse(episode.getLocked());
        assertEquals(1, episode.getSyncStatus());
        assertNotNull(episode.getEnteredAt());
        assertEquals(1, DBHelper.getUnlockedEpisodes().size());
        assertEquals(1, daoSession.getEpisodeStatDao().count());
        assertEquals(1, daoSession.getUnlockStatDao().count());
    }

    @Test
    public void unlockingWithoutAnOpenLockAddsTheUnlockRow() {
        DBHelper.unlockLockedItem(null, 0, 4);
        DBHelper.unlockEpisode(null, 4);

        forgetCachedRows();
        List<UnlockStat> unlocked = DBHelper.getUnlockedStatus(0, 4);
        assertEquals(1, unlocked.size());
        assertEquals(4, unlocked.get(0).getItemid());
        assertFalse(DBHelper.getEpisodeStat(4).getLocked());
    }

    @Test
    public void episodeRowsAreCreatedOnceLockedBeyondTheFreeEpisodes() {
        EpisodeStat free = DBHelper.getEpisodeStat(1);
        EpisodeStat paid = DBHelper.getEpisodeStat(2);
        assertFalse(free.getLocked());
        assertTrue(paid.getLocked());

        DBHelper.updateEpisodeCompletion(1);

        forgetCachedRows();
        assertEquals(2, daoSession.getEpisodeStatDao().count());
        EpisodeStat again = DBHelper.getEpisodeStat(2);
        assertEquals(paid.getObjectId(), again.getObjectId());
        assertTrue(again.getLocked());
        assertNotNull(DBHelper.getEpisodeStat(1).getCompletedAt());
        assertNull(again.getCompletedAt());

        DBHelper.deleteEpisode(2);
        assertEquals(1, daoSession.getEpisodeStatDao().count());
    }

    @Test
    public void powerGrantStoresItsPowerRow() {
        // LoginActivity's freebies: 3 hints.
        DBHelper.addPower(null, "hints", 3, true);

        forgetCachedRows();
        List<PowerStat> rows = daoSession.getPowerStatDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("hints", rows.get(0).getPower());
        assertEquals(3, rows.get(0).getPurchasebalance());
        assertEquals(1, rows.get(0).getSyncStatus());
        assertEquals(3, SessionHelper.getMyPowers().getPBalance("hints"));

        // A second grant and a use change the same row.
        DBHelper.addPower(null, "hints", 9, true);
        DBHelper.usePower("hints", 1);

        forgetCachedRows();
        List<PowerStat> powers = DBHelper.getPowers();
        assertEquals(1, powers.size());
        assertEquals(11, powers.get(0).getPurchasebalance());
        assertEquals(11, SessionHelper.getMyPowers().getPBalance("hints"));

        DBHelper.deductPower("hints");
        forgetCachedRows();
        assertEquals(0, daoSession.getPowerStatDao().loadAll().get(0).getPurchasebalance());
    }

    @Test
    public void memberMessagesAreReadBackWithTheirUnlock() {
        // DBHelper only reads messages, so they are stored through their DAO.
        MemberMessage ask = new MemberMessage(null, 0, null, "friend", 0, 0, 2, false,
                new Date(1000), new Date(1000), 0);
        MemberMessage help = new MemberMessage(null, 0, null, "friend", 1, 1, 2, false,
                new Date(2000), new Date(2000), 0);
        daoSession.getMemberMessageDao().insert(ask);
        daoSession.getMemberMessageDao().insert(help);
        DBHelper.addLockedItem(0, 2);

        forgetCachedRows();
        List messages = DBHelper.getMemberMessages(0);
        assertEquals(2, messages.size());

        // The newest help request whose episode is still locked.
        MemberMessage top = DBHelper.getMyTopMessage();
        assertNotNull(top);
        assertEquals(help.getObjectId(), top.getObjectId());
        assertEquals("friend", top.getFromeuid());
        assertEquals(2, top.getItemid());
        assertTrue(DBHelper.getEpisodeStat(2).getLocked());

        // The unlock's helpers are the messages about the same item.
        List<MemberMessage> helpers = DBHelper.getLockedItems(0, 2).get(0).getHelpers();
        assertEquals(2, helpers.size());
    }
}
