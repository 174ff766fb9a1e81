/*
 * Declares a single method that takes a string-keyed map of decoded values.
 */
package com.quaviren.entities;

import java.util.HashMap;

/**
 * An entity that can take its values from a dictionary decoded from the server's JSON.
 */
public interface JSONable {

    void setWithDictionary(HashMap<String, Object> dictionary);
}
