/*
 * An empty class with no fields or methods, so it holds no state and does nothing.
 */
package com.quaviren.managers;

public class Yodo1AdManager {
}
