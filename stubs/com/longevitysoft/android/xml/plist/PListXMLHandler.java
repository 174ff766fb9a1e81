/*
 * Stand-in for the xml-plist parser (com.longevitysoft.android.xml.plist; not served by any registry
 * here), handing the parsing on to the served dd-plist (com.dd.plist): holds the plist that the parser read.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

    private PList plist;

    public PListXMLHandler() {
    }

    void setPlist(PList plist) {
        this.plist = plist;
    }

    public PList getPlist() {
        return plist;
    }
}
