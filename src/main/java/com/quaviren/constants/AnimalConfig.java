/*
 * Keeps which character is played and which characters are owned, backed by the app's preferences.
 * The current character is read from and written to the preferences on every call. Owned states
 * are cached in a map that resetAnimalStatus builds and setPurchaseANIMAL updates. Short names and
 * product ids are matched by position in two parallel arrays.
 */
package com.quaviren.constants;

import com.quaviren.MyApplication;

import java.util.HashMap;

/**
 * The character that plays on the board and which characters are owned. Characters are numbered
 * butterfly 0, dog 1, cat 2, rabbit 3. Both are kept in the app's preferences
 * (MyApplication.preferences): the current character under "com.quaviren.tonydumdum.currentAnimal",
 * and each owned character as true under its product id ("com.quaviren.tonydumdum.fly", ".dog",
 * ".cat", ".rab").
 */
public class AnimalConfig {

    private static final String CURRENT_ANIMAL = "com.quaviren.tonydumdum.currentAnimal";
    /** Short names in character order, as unLock returns them and getPurchaseANIMAL takes them. */
    private static final String[] ANIMALS = {"butterfly", "dog", "cat", "rabbit"};
    /** Product ids in the same order; they are the preference keys and the status map's keys. */
    private static final String[] PRODUCTS = {"com.quaviren.tonydumdum.fly", "com.quaviren.tonydumdum.dog",
            "com.quaviren.tonydumdum.cat", "com.quaviren.tonydumdum.rab"};

    private static AnimalConfig instance;

    /**
     * Rebuilt as a new map by every resetAnimalStatus, so a map obtained earlier from
     * getPurchaseStatus stops seeing later changes.
     */
    private HashMap<String, Boolean> purchaseStatus;

    /**
     * Created on first use, which must come after MyApplication.onCreate has opened the
     * preferences (MyApplication creates it there).
     */
    public static AnimalConfig getInstance() {
        if (instance == null) {
            instance = new AnimalConfig();
        }
        return instance;
    }

    private AnimalConfig() {
        resetAnimalStatus();
    }

    /** Butterfly (0) until another character is set. */
    public int getCurrentANIMAL() {
        return MyApplication.getInstance().checkPreferenceInteger(CURRENT_ANIMAL, 0);
    }

    public void setCurrentANIMAL(int animal) {
        // Stores any number without a range check; only 0 to 3 name a character for unLock.
        MyApplication.getInstance().savePreferenceInteger(CURRENT_ANIMAL, animal);
    }

    /**
     * Whether the character with this short name ("butterfly", "dog", "cat", "rabbit") is owned.
     */
    public boolean getPurchaseANIMAL(String animal) {
        // animal must be one of the four short names; any other name gives a null product id,
        // which has no entry in the map.
        return purchaseStatus.get(productOf(animal));
    }

    /** Records the character with this short name as owned. */
    public void setPurchaseANIMAL(String animal) {
        String product = productOf(animal);
        // The preference is written first and the cache second, so a later resetAnimalStatus reads
        // back the same true.
        MyApplication.getInstance().savePreferenceBoolean(product, true);
        purchaseStatus.put(product, true);
    }

    /** Owned state of every character, keyed by product id. */
    public HashMap<String, Boolean> getPurchaseStatus() {
        return purchaseStatus;
    }

    /**
     * Rebuilds the owned states from the preferences. A verified paid user
     * (MyApplication.isPaidUser) owns every character, so MainActivity calls this once it has
     * restored the paid state.
     */
    public void resetAnimalStatus() {
        boolean paidUser = MyApplication.getInstance().isPaidUser();
        purchaseStatus = new HashMap<String, Boolean>();
        for (String product : PRODUCTS) {
            // Example: an unpaid user with only the dog key saved as true gets fly false, dog
            // true, cat false, rab false; a paid user gets true for all four whatever the keys
            // hold.
            purchaseStatus.put(product, paidUser || MyApplication.getInstance().checkPreference(product, false));
        }
    }

    /**
     * Short name of the character with this number, or null when the number is no character.
     */
    public String unLock(int index) {
        // unLock(2) returns "cat"; unLock(4) and unLock(-1) return null.
        if (index < 0 || index >= ANIMALS.length) {
            return null;
        }
        return ANIMALS[index];
    }

    private String productOf(String animal) {
        // Index i of ANIMALS pairs with index i of PRODUCTS, so both arrays must keep the same
        // order and length.
        for (int i = 0; i < ANIMALS.length; i++) {
            if (ANIMALS[i].equals(animal)) {
                return PRODUCTS[i];
            }
        }
        return null;
    }
}
