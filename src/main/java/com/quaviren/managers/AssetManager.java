/*
 * Singleton cache of sprite frame bitmaps decoded from drawable resources and keyed by name.
 * Frames are found by a name prefix plus a two-digit index from 01 to n. Rotated copies are cached
 * under a key derived from the name and the rotation. clearAssets recycles every cached bitmap and
 * empties the map.
 */
package com.quaviren.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaviren.MyApplication;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AssetManager {

    private static final String TAG = AssetManager.class.getName();
    private static AssetManager ourInstance;
    private static Context mContext;
    private HashMap<String, List<Bitmap>> Images = new HashMap<String, List<Bitmap>>();
    public static AssetManager getInstance() {
        if (ourInstance == null)
        {
            // The application context is captured only when the first instance is created.
            mContext = MyApplication.getInstance().getAppContext();
            ourInstance = new AssetManager();
        }
        return ourInstance;
    }

    private AssetManager() {

    }

    public List<Bitmap> getSpritesCGFromDictionary(String filename, int idx) {

        // A cache hit ignores idx, so a later call with a different frame count gets the list that
        // was cached first.
        if (Images.containsKey(filename))
            return Images.get(filename);

        List<Bitmap> result = sprites(filename, idx);
        // When idx is 0 or negative, sprites returns an empty list, so nothing is cached and null
        // is returned.
        if (result == null || result.size() <= 0)
            return null;

        Images.put(filename, result);

        return Images.get(filename);
    }

    public List<Bitmap> sprites(String prefix, int total) {
        List<Bitmap> imgs = new ArrayList<Bitmap>();

        for (int i = 1; i < total + 1; i++) {
            // For example, prefix "run" with total 3 gives run01, run02 and run03.
            String res = String.format("%s%02d", prefix, i);

            int resID = CommonUtility.getResourceId(mContext,res,"drawable");
            imgs.add(BitmapFactory.decodeResource(mContext.getResources(), resID));
        }

        return imgs;
    }

    public List rotateSprite(String filename, int idx, int rotFlag) {
        return rotateSpriteToDegree(filename, idx, rotFlag, 180);
    }

    public List rotateSpriteToDegree(String filename, int idx, int rotFlag, float rotDegree) {
        String filenameInDictionary = "";
        // With rotDegree 180 the key is the name plus the flag, such as "run_4". Otherwise it is
        // the name plus the degree in %f form, such as "run_45.000000", and the flag plays no
        // part.
        if (rotDegree == 180)
            filenameInDictionary = String.format("%s_%d", filename, rotFlag);
        else
            filenameInDictionary = String.format("%s_%f",filename, rotDegree);

        float degree = 0;
        // When rotDegree is 180, flag 1 gives 180, flag 4 gives 90, flag 8 gives -90 and any other
        // flag gives 0. For any other rotDegree the result is rotDegree plus 180, so 45 becomes
        // 225.
        switch (rotFlag) {
            case 1:
                degree = 180;
                break;
            case 4:
                degree = 90;
                break;
            case 8:
                degree = -90;
                break;
            default:
                if (rotDegree != 180)
                    degree = rotDegree;
                break;
        }

        // An explicit degree overrides the flag-based rotation
        if (rotDegree != 180)
            degree = rotDegree + 180;

        if (Images.containsKey(filenameInDictionary)) {
            return Images.get(filenameInDictionary);
        }

        List<Bitmap> bitmaps = getSpritesCGFromDictionary(filename, idx);
        List<Bitmap> newBimaps = new ArrayList<Bitmap>();
        if (bitmaps == null)
            return newBimaps;

        for (Bitmap bm : bitmaps) {
            Bitmap newBM = CommonUtility.rotateBitmap(bm, degree);
            newBimaps.add(newBM);
        }

        // The originals stay cached under the plain filename, so one sprite can occupy memory
        // under several keys.
        Images.put(filenameInDictionary, newBimaps);

        return newBimaps;
    }

    public void clearAssets() {

        Iterator it = Images.values().iterator();
        while (it.hasNext()) {
            List<Bitmap> bs = (List<Bitmap>)it.next();
            for (Bitmap b : bs) {
                // Recycling also affects lists that callers are still holding, and those bitmaps
                // can no longer be drawn.
                b.recycle();
            }
        }

        Images.clear();
    }

}
