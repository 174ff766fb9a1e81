/*
 * Holds two fixed lookup lists in an eagerly created singleton. Callers index them by a code, so
 * an entry's position is its meaning and must not shift.
 */
package com.quaviren.managers;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed game tables whose index is a code used in play.
 */
public class GameDefaults {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static GameDefaults ourInstance = new GameDefaults();

    /**
     * Power name by power code, the names POWER_STAT rows and purchases use. The codes are those
     * of PowerHelper and the board: 1 moves, 4 swaps, 5 turns a skull into a planet
     * (shapeshifter), 6 explodes a cell (dynamite), 9 warps a line (spacebender), 10 to 13 the
     * rings a to d, 15 the row power (shark), 16 the column power (rocket). Codes that name no
     * power hold "".
     */
    private final List<String> powerTypes = Arrays.asList(
            "",             // 0
            "moves",        // 1
            "",             // 2
            "",             // 3
            "swaps",        // 4
            "shapeshifter", // 5
            "dynamite",     // 6
            "",             // 7
            "",             // 8
            "spacebender",  // 9
            "ringa",        // 10
            "ringb",        // 11
            "ringc",        // 12
            "ringd",        // 13
            "",             // 14
            "shark",        // 15
            "rocket");      // 16

    /**
     * Display types of a board cell as the level files give them. Planet.setDisplay turns index 0
     * into an empty, invisible cell and indexes 1 to 3 into a playing cell.
     */
    private final List<String> planetTypes = Arrays.asList("0", "1", "2", "3");

    public static GameDefaults getInstance() {
        return ourInstance;
    }

    private GameDefaults() {
    }

    public List<String> powerTypes() {
        // Returns the list itself. Arrays.asList is fixed-size, so add and remove throw, though
        // set would change the entry for every caller.
        return powerTypes;
    }

    public List<String> planetTypes() {
        // Indexed by display code, so planetTypes().indexOf("2") is 2.
        return planetTypes;
    }
}
