/*
 * Stand-in for the xml-plist parser (com.longevitysoft.android.xml.plist; not served by any registry
 * here), handing the parsing on to the served dd-plist (com.dd.plist): an element of a plist.
 */
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
