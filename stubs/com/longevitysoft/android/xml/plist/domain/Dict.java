/*
 * Stand-in for the xml-plist parser (com.longevitysoft.android.xml.plist; not served by any registry
 * here), handing the parsing on to the served dd-plist (com.dd.plist): a dict element, by key.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;

public class Dict extends PListObject {

    private final Map<java.lang.String, PListObject> configMap;

    public Dict(Map<java.lang.String, PListObject> configMap) {
        this.configMap = configMap;
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }
}
