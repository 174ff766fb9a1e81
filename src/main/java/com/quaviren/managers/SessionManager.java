/*
 * One SessionManager is created when the class loads and getInstance always returns it, so every
 * caller reads and writes the same session map.
 */
package com.quaviren.managers;

import java.util.HashMap;

/**
 * Holds the in-memory session map that SessionHelper reads and writes. It lives as long as the
 * process and is never saved.
 */
public class SessionManager {

    private static SessionManager ourInstance = new SessionManager();

    public HashMap<String, Object> session = new HashMap<String, Object>();

    public static SessionManager getInstance() {
        return ourInstance;
    }

    private SessionManager() {
    }
}
