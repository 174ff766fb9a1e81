package com.quaviren.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IAPUtilsTest {

    /** An episode purchase ("episodeN") names the episode that it unlocks. */
    @Test
    public void episodeProductNamesItsEpisode() {
        assertEquals(Integer.valueOf(2), IAPUtils.fromPurchase2Episode("episode2"));
    }
}
