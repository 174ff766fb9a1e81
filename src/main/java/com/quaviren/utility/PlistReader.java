/*
 * Loads level settings from plist assets and returns the raw config maps of plist objects. Each
 * read method parses a whole asset file, then walks from the root dict through "levels" or "demo"
 * to one level dict. getValue and getDictionaryValue pull typed entries out of such a map.
 * IllegalStateException and IOException from opening or parsing are only logged.
 */
package com.quaviren.utility;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.quaviren.MyApplication;

import java.io.IOException;
import java.util.Map;

public class PlistReader {
    public static Map readPlist(int levelNumber) {
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        try {

              // levelNumber picks the asset file, for example 3 gives "level3.plist". Inside the
              // file, the level read is always the entry keyed "1".
              String levelFile=String.format("level%d.plist", levelNumber);
             parser.parse(MyApplication.getInstance().getAppContext().getAssets().open(levelFile));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Dict levels= (Dict) ((Dict) handler.getPlist().getRootElement()).getConfigMap().get("levels");
        Dict level= (Dict) levels.getConfigMap().get("1");
        Map level_dict= ( level).getConfigMap();
        return level_dict;
    }

    public static Map readPlist() {
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        try {
            // Same walk as readPlist(int), but always from the single file "level.plist".
            parser.parse(MyApplication.getInstance().getAppContext().getAssets().open("level.plist"));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Dict levels= (Dict) ((Dict) handler.getPlist().getRootElement()).getConfigMap().get("levels");
        Dict level= (Dict) levels.getConfigMap().get("1");
        Map level_dict= (level).getConfigMap();
        return level_dict;
    }

    public static Map readDemoLevels(int levelNumber) {
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        try {
            parser.parse(MyApplication.getInstance().getAppContext().getAssets().open("demolevel.plist"));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Dict demo= (Dict) ((Dict) handler.getPlist().getRootElement()).getConfigMap().get("demo");
        // Here levelNumber picks the entry key inside "demo", for example 2 gives key "2", all
        // read from one file.
        Dict level= (Dict) demo.getConfigMap().get(String.valueOf(levelNumber ));
        Map level_dict= ( level).getConfigMap();

        return level_dict;
    }

    public static String getValue(Map level_dict, String key){
           // Returns null when the key is absent. A present value must be a plist string,
           // otherwise the cast throws ClassCastException.
           if(level_dict.containsKey(key)){
               com.longevitysoft.android.xml.plist.domain.String str=(com.longevitysoft.android.xml.plist.domain.String) level_dict.get(key);
               return str.getValue();
           }
           return null;
    }

    public static Map getDictionaryValue(Map<String, PListObject> level_dict, String key){
        // Returns null when the key is absent. A present value must be a nested dict, and its own
        // config map is returned.
        if(level_dict.containsKey(key)){
            Dict str=(Dict) level_dict.get(key);
            return str.getConfigMap();
        }
         return  null;
    }
}
