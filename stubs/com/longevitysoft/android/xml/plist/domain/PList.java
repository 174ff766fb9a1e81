/*
 * Stand-in for the xml-plist parser (com.longevitysoft.android.xml.plist; not served by any registry
 * here), handing the parsing on to the served dd-plist (com.dd.plist): a parsed plist.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private final PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
