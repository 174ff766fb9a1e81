/*
 * Stand-in for the xml-plist parser (com.longevitysoft.android.xml.plist; not served by any registry
 * here), handing the parsing on to the served dd-plist (com.dd.plist): parses a plist into its handler.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class PListXMLParser {

    private PListXMLHandler handler;

    public PListXMLParser() {
    }

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    /**
     * A stream that is not a plist throws IllegalStateException.
     */
    public void parse(InputStream in) throws IOException {
        NSObject root;
        try {
            root = PropertyListParser.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        handler.setPlist(new PList(convert(root)));
    }

    /**
     * Dicts and strings keep their content; any other element (array, number, date, data, bool)
     * is kept as a PListObject without one.
     */
    private static PListObject convert(NSObject object) {
        if (object instanceof NSDictionary) {
            Map<String, PListObject> map = new LinkedHashMap<>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return new Dict(map);
        }
        if (object instanceof NSString) {
            return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
        }
        return new OtherObject();
    }

    private static final class OtherObject extends PListObject {
    }
}
