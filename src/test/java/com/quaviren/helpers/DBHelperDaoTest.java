/*
 * Runs DBHelper's writes for a lock, a purchase and a power. It then clears the DAO session's
 * cache and reads each table back, so the checks see what was actually stored.
 */
package com.quaviren.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.quaviren.MyApplication;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.PowerStat;
import com.quaviren.entities.UnlockStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * DBHelper's own calls that reach the EPISODE_STAT, UNLOCK_STAT and POWER_STAT tables store their
 * rows and read them back, through the database that MyApplication opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperDaoTest {

    @Test
    public void unlockAndPowerGrantStoreTheirRows() throws Exception {
        // The same session that DBHelper writes through; clearing it below forces the reads to go
        // to the tables.
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();

        // An open lock on episode 3, as LevelCompleteActivity adds it; buying "episode3" unlocks it.
        UnlockStat lock = DBHelper.addLockedItem(0, 3);
        assertTrue(DBHelper.getEpisodeStat(3).getLocked());
        DBHelper.addPurchase(daoSession, new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":"
                + "\"com.quaviren.tonydumdum\",\"productId\":\"episode3\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token\"}", "signature"), true);
        // Empties the identity cache, so the next reads load rows from the database instead of
        // returning the objects just written.
        daoSession.clear();
        assertTrue(DBHelper.getLockedItems(0, 3).isEmpty());
        List<UnlockStat> unlocked = DBHelper.getUnlockedStatus(0, 3);
        assertEquals(1, unlocked.size());
        // No locked rows are left, and the single unlocked row has the lock's object id, so the
        // purchase turned that lock into an unlocked entry.
        assertEquals(lock.getObjectId(), unlocked.get(0).getObjectId());
        assertFalse(DBHelper.getEpisodeStat(3).getLocked());

        // A power grant, then a use, on one POWER_STAT row.
        DBHelper.addPower(null, "hints", 3, true);
        DBHelper.usePower("hints", 1);
        daoSession.clear();
        List<PowerStat> powers = DBHelper.getPowers();
        assertEquals(1, powers.size());
        assertEquals("hints", powers.get(0).getPower());
        // Three granted less one used leaves a balance of 2 on the single row.
        assertEquals(2, powers.get(0).getPurchasebalance());
    }
}
