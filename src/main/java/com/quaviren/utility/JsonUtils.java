/*
 * Reads JSON and CSV files from the app's assets and turns org.json trees into nested HashMap and
 * ArrayList values, then navigates those maps to fetch level, demo, point, station and episode
 * data. Each loader reads and re-parses its file on every call; readFile feeds jsonString2Map,
 * whose toMap and toList recurse through the tree. Many lookups catch every exception and return
 * null, 0, 1 or an empty string rather than throw.
 */
package com.quaviren.utility;

import android.content.Context;

import com.quaviren.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JsonUtils is a static utility class for dealing with
 *  JSON representations of dictionaries and lists using
 *  org.json.
 */
@SuppressWarnings("unchecked,rawtypes")
public class JsonUtils {

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        // The JSONObject.NULL sentinel yields an empty map instead of a conversion.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            // Strings, numbers, booleans and JSONObject.NULL are stored unchanged; only nested
            // objects and arrays are converted, recursively.
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
    	
        List<Object> list = new ArrayList<Object>();
        // Keeps the array's element order, unlike the key order of toMap's HashMap.
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
    
    public static List<Object> toList(JSONArray array, String key) throws JSONException {
    	
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                // Keeps only the value under key from each object element, or null if it is
                // absent; e.g. [{"id":1,"n":"a"},2] with key "id" gives [1,2]. Nested arrays are
                // converted whole, without filtering.
                value = toMap((JSONObject) value).get(key);
            }
            list.add(value);
        }
        return list;
    }

    public static Map<String, Object> jsonString2Map(String jsonString) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // Malformed or empty text throws JSONException here.
        JSONObject json = new JSONObject(jsonString);
        return jsonToMap(json);
    }

    public static Map<String, Object> dataFromJson(String data) throws Exception  {
        Map<String, Object> retMap = new HashMap<String, Object>();
        // Checks the raw text for known server error markers before any parsing is attempted.
        if (data.contains("502 Bad Gateway") ) {
            throw new Exception("Schedule Maintenance (M010)",new Throwable(""));
        }
        if (data.contains("wrapped: SQLSTATE")) {
            throw new Exception("Schedule Maintenance (DB10)",new Throwable(""));
        }
        try {
            retMap = jsonString2Map(data);
        } catch (Exception e) {
            // Any parse failure is reported with the same M010 message; the original exception is
            // nested inside the cause.
            throw new Exception("Schedule Maintenance (M010)",new Throwable(e));
        }

        return retMap;
    }

    public static String readFile(String file){
    	 BufferedReader reader = null;

 	    try {
 	      reader = new BufferedReader(
 	              new InputStreamReader(MyApplication.getInstance().getAppContext().getAssets().open(file)));

 	      
 	      StringBuilder stringBuilder = new StringBuilder();
 	      String line = reader.readLine();
 	      while(line != null){
 	        // readLine drops line terminators, so lines are joined with nothing between them:
 	        // "a\nb" becomes "ab".
 	        stringBuilder.append(line);
 	        line = reader.readLine();
 	      }
 	      return stringBuilder.toString();
 	    } catch (Exception e) {
 	      e.printStackTrace();
 	    }
 	    // Returned when the asset is missing or unreadable, which then makes jsonString2Map throw.
 	    return "";
    }

    public static  Map<String, Object> loadDemoLevels(Integer aId) {
        try {
            Map<String, Object> map = readDemofile();
            map = (Map<String,Object>) map.get("demo");
            // Level ids are string keys; an absent id returns null, and a missing "demo" section
            // also ends in null through the catch.
            map = (Map<String,Object>) map.get(aId.toString());
            return map;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static  Map<String, Object> loadlevels(Integer aId) {
        try {
            Map<String, Object> map = readLevels();
            map = (Map<String,Object>) map.get("levels");
            // Same lookup as loadDemoLevels, under the "levels" section of the level file.
            map = (Map<String,Object>) map.get(aId.toString());
            return map;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static  Map<String, Object> loadPoints() {
        try {
            Map<String, Object> map = readPoints();
            map = (Map<String,Object>) map.get("points");
            return map;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static  Map<String, Object> loadStations() {
        try {
            Map<String, Object> map = readPoints();
            // Reads the same Points.json as loadPoints but returns its "stations" section.
            map = (Map<String,Object>) map.get("stations");
            return map;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    public static  List<String[]> readStations(Context context) {

		String next;
		List<String[]> list = new ArrayList<String[]>();
		try {
			InputStream csvStream = context.getAssets().open("stn_points.csv");
			InputStreamReader csvStreamReader = new InputStreamReader(
					csvStream);
			BufferedReader csvReader = new BufferedReader(csvStreamReader);
			while ((next = csvReader.readLine()) != null) {
				// Plain comma split with no quote handling; trailing empty fields are dropped, so
				// "a,b,," gives two items.
				String [] items = next.split(",");
				
				list.add(items);

			}
		}

		catch (IOException e) {
			
			// On a read error, the rows gathered so far are still returned.
			e.printStackTrace();
		}
		return list;
	}

    public static  List<String[]> readPointCsv(Context context) {

    	String next;
    	List<String[]> list = new ArrayList<String[]>();
    	try {
    		InputStream csvStream = context.getAssets().open("level_points.csv");
    		InputStreamReader csvStreamReader = new InputStreamReader(
    				csvStream);
    		BufferedReader csvReader = new BufferedReader(csvStreamReader);
    		while ((next = csvReader.readLine()) != null) {
    			// Same row format as readStations, read from level_points.csv.
    			String [] items = next.split(",");
    			
    			list.add(items);

    		}
    	}

    	catch (IOException e) {
    		
    		e.printStackTrace();
    	}
    	return list;
	}
    
    
    public static   Map<String, Object> readPoints() throws Exception {
        String data = readFile("Points.json");
        return jsonString2Map(data);
    }

    public static   Map<String, Object> readDemofile() throws Exception {
        String data = readFile("demo4.json");
        return jsonString2Map(data);
    }

    public static  Map<String, Object> readLevels() throws Exception{
        String data = readFile("level11_Reboot3.json");
        return jsonString2Map(data);
    }

    public static  Map<String, Object> readEpisodes() throws Exception{
        String data = readFile("episode.json");
        Map<String, Object> map = jsonString2Map(data);
        // Returns only the "episodes" section, keyed by episode number as a string.
        return (Map<String,Object>)map.get("episodes");
    }

    public static int findMaxLevel() {
        int gmax=0;
        try {
            Map<String, Object> e = readLevels();
            e = (Map<String,Object>) e.get("levels");
            String k[] = new String[e.size()];
            k=e.keySet().toArray(k);
            // Passes the level keys to ListUtility.maxInteger and returns its result; any failure
            // gives 0.
            int max = ListUtility.maxInteger(new ArrayList<String>(e.keySet()));
            return max;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }



    public static int findMyEpisode(int id) {
        int sum=0;
        Integer myEp=1;
        try{
            Map<String, Object> elist = readEpisodes();
            // Adds up per-episode level counts until the running total reaches id. E.g. with
            // counts 20, 25 and 30, id 30 gives sum 20 then 45, so episode 2; id 80 exceeds the
            // total of 75 and falls through to 1.
            for (myEp=1; myEp<elist.size()+1;myEp++){
                Map<String, Object> m = (Map<String, Object>)elist.get(myEp.toString());
                // Needs keys "1" to "n", each with an Integer "levels" value; a gap or another
                // type throws, and the method returns 1.
                sum+=((Integer)m.get("levels")).intValue();
                if (sum>=id){
                    return myEp;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    public static Map loadEpisodeNames() throws Exception {
        Map<String,Object> map= jsonString2Map(readFile("episodename.json"));
        map = (Map<String,Object>)map.get("episodename");
        return map;
    }

    public static String getEpisodeName(Integer idx) {
        try {
            Map map = JsonUtils.loadEpisodeNames();
            // The HashMap cast holds because toMap builds HashMaps; a missing index returns ""
            // through the catch, while a missing "name" returns null.
            String name = (String) ((HashMap)map.get(idx.toString())).get("name");
            return name;
        } catch (Exception e) {
           return "";
        }
    }

}
