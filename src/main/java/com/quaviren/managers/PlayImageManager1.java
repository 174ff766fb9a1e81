/*
 * Caches the game's planet and butterfly drawables by name in a lazily created singleton. The
 * constructor loads every image once under keys such as planet_03 and butterfly_01.
 * getPlanetDrawable turns numbers into those keys. recycleDrawables empties the map and frees
 * bitmaps, and the next lookup rebuilds the cache.
 */
package com.quaviren.managers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quaviren.MyApplication;
import com.quaviren.tonydumdum.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class PlayImageManager1 {

    private static PlayImageManager1 ourInstance;
    private HashMap<String,Drawable> playDrawables;
    private int[] planetids = {R.drawable.planet_01, R.drawable.planet_02, R.drawable.planet_03, R.drawable.planet_04, R.drawable.planet_05, R.drawable.planet_06, R.drawable.planet_07, R.drawable.planet_08, R.drawable.planet_09};
    private int[] bids = new int[]{R.drawable.butterfly_01, R.drawable.butterfly_02};
    private Context mContext;

    public static PlayImageManager1 getInstance() {
        if (ourInstance == null) {
            ourInstance = new PlayImageManager1();
        }
        return ourInstance;
    }

    private PlayImageManager1() {
        this.playDrawables = new HashMap();
        this.mContext = MyApplication.getInstance().getAppContext();
        for (int i = 0; i < this.planetids.length; i++) {
            // Keys are one-based and zero-padded: index 0 gives planet_01, so nine entries run
            // from planet_01 to planet_09.
            this.playDrawables.put(String.format(Locale.US, "planet_%02d", new Object[]{Integer.valueOf(i + 1)}), this.mContext.getResources().getDrawable(this.planetids[i]));
        }
        for (int i = 0; i < this.bids.length; i++) {
            this.playDrawables.put(String.format(Locale.US, "butterfly_%02d", new Object[]{Integer.valueOf(i + 1)}), this.mContext.getResources().getDrawable(this.bids[i]));
        }
    }

    public Drawable getPlanetDrawable(int planet, int butterfly) {
        String tag;
        // An empty map, as left by recycleDrawables, makes a new singleton for later getInstance()
        // calls. The lookup is then answered from the new singleton's map.
        if (this.playDrawables.size() == 0) {
            ourInstance = new PlayImageManager1();
            return ourInstance.getPlanetDrawable(planet, butterfly);
        }
        // Any planet above zero selects a planet key and butterfly is ignored; otherwise butterfly
        // picks the key. Example: (3, 0) gives planet_03, (0, 2) gives butterfly_02, and (10, 0)
        // gives planet_10, which is absent, so null.
        if (planet > 0) {
            tag = String.format(Locale.US, "planet_%02d", new Object[]{Integer.valueOf(planet)});
        } else {
            tag = String.format(Locale.US, "butterfly_%02d", new Object[]{Integer.valueOf(butterfly)});
        }
        if (this.playDrawables.containsKey(tag)) {
            return this.playDrawables.get(tag);
        }
        return null;
    }


    /**
     * Removing through the iterator empties the map during traversal without a
     * ConcurrentModificationException; that empty map later triggers the rebuild in
     * getPlanetDrawable.
     */
    public void recycleDrawables() {
        Iterator<String> keys = this.playDrawables.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Drawable d = this.playDrawables.get(key);
            keys.remove();
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
    }
}
