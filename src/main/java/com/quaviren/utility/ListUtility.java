/*
 * Static helpers that reduce lists of PlanetNestView, and a few other lists, to derived lists or
 * numbers: row extremes, sums, tags, planet names, planets, and values read through public-field
 * reflection or a no-argument method call. Most reflection helpers give up on the first element
 * that fails and return null or 0, dropping anything already gathered. filterMatch and valueKeys
 * instead log the failure and skip that element. nestValues, nestPlanets, nestPlanet and
 * nestDoubleValues emit a placeholder for a view without a planet, so output index i still matches
 * input index i. maxInteger is built on filterNonIntegers.
 */
package com.quaviren.utility;

import android.view.View;
import android.view.ViewGroup;

import com.quaviren.entities.BaseEntity;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ListUtility {
    /**
     * Starts from 0, so an empty list, or one whose rows are all zero or negative, yields 0.
     */
    public static int maxRow(List<PlanetNestView> viewTags) {
        int max=0;
        for (PlanetNestView vt: viewTags) {
            if(vt.row>max) {
                max=vt.row;
            }
        }
        return max;
    }

    /**
     * Views without a planet add nothing; the sum is plain int addition and wraps on overflow.
     */
    public static int sumValue(List<PlanetNestView> viewTags) {
        int sumValue=0;
        for (PlanetNestView vt: viewTags) {
            if(vt.getPlanet()!=null) {
                sumValue = sumValue + vt.getIntValue();
            }
        }
        return sumValue;
    }

    /**
     * One getTag() result per view, in input order, so the output has the same size as the input.
     */
    public static List tagValues(List<PlanetNestView> viewTags) {
        List tagvalues= new ArrayList<Object>();
        for (PlanetNestView vt: viewTags) {
            tagvalues.add(vt.getTag());
        }
        return tagvalues;
    }

    /**
     * getPlanet() is not checked here, so every view must hold a planet or a NullPointerException
     * escapes.
     */
    public static List PtagValues(List<PlanetNestView> viewTags) {
        List PtagvaluesInStr= new ArrayList<Object>();
        for (PlanetNestView vt: viewTags) {
            PtagvaluesInStr.add(vt.getPlanet().getTagsValue());
        }
        return PtagvaluesInStr;
    }

    /**
     * getField finds only public fields, inherited ones included, on the planet's runtime class.
     * Any failure, such as a missing field or a view without a planet, makes the whole call return
     * null. For example, if the third of five planets lacks the field, the caller gets null, not
     * two values.
     */
    public static List propertyPValues(List<PlanetNestView> viewTags,String name) {
        List propertyVal= new ArrayList<Object>();
        for (PlanetNestView vt: viewTags) {
            try {
                Field f = vt.getPlanet().getClass().getField(name);
                Object   attri = f.get(vt.getPlanet());
                propertyVal.add(attri);

            } catch (Exception e) {
                return null;
            }
        }
        return propertyVal;
    }

    /**
     * Same rule as propertyPValues, but the public field is read from the view object itself.
     */
    public static List propertyValues(List<PlanetNestView> viewTags,String name) {
        List propertyVal= new ArrayList<Object>();
        for (PlanetNestView vt: viewTags) {
            try {
                Field f = vt.getClass().getField(name);
                Object   attri = f.get(vt);
                propertyVal.add(attri);

            } catch (Exception e) {
                return null;
            }
        }
        return propertyVal;
    }

    /**
     * Works on any objects; a null element fails at getClass() and so makes the call return null.
     */
    public static List genericPropertyValues(List objects,String name) {
        List propertyVal= new ArrayList<Object>();
        for (Object vt: objects) {
            try {
                Field f = vt.getClass().getField(name);
                Object   attri = f.get(vt);
                propertyVal.add(attri);

            } catch (Exception e) {
                return null;
            }
        }
        return propertyVal;
    }

    /**
     * Only values that are Integer take part, and others are ignored. Because the start is 0, a
     * list whose values are all negative gives 0. Any reflection failure also returns 0.
     */
    public static int maxpropertyValues(List objects, String name) {
        int maxval=0;
        for (Object vt: objects) {
            try {
                Field f = vt.getClass().getField(name);
                Object   attri = f.get(vt);
                if(attri instanceof Integer) {
                    int maxp=(Integer)attri;
                    if(maxp>maxval) {
                        maxval = maxp;
                    }
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return maxval;
    }

    /**
     * Only Integer elements are added; nulls and other types fail the instanceof test and are
     * skipped. For example, [2, "3", 4] sums to 6.
     */
    public static int sumProperty(List objects) {
        int sumval=0;
        for (Object vt: objects) {
            try {
                if(vt instanceof Integer) {
                    String x = vt.toString();
                    int p= Integer.parseInt(x);
                    sumval= sumval+p;
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return sumval;
    }

    /**
     * The named field must hold a String of a decimal int on every view. A failed cast or parse on
     * any element returns 0 for the whole call; for example, "12" followed by "x" gives 0.
     */
    public static int sumPropertyValues(List<PlanetNestView> viewTags,String name) {
        int sumval=0;
        for (PlanetNestView vt: viewTags) {
            try {
                Field f = vt.getClass().getField(name);
                Object   attri = f.get(vt);
                String x = (String) attri;
                int p= Integer.parseInt(x);
                sumval= sumval+p;
            } catch (Exception e) {
                return 0;
            }
        }
        return sumval;
    }

    /**
     * The result is the first view's value minus the second's, so swapping the arguments flips the
     * sign.
     */
    public static int diffValue(PlanetNestView viewTag, PlanetNestView viewTag1) {
        int diffValue = viewTag.getIntValue()-viewTag1.getIntValue();
        return diffValue;
    }

    public static int minRow(List<PlanetNestView> viewTags) {
        // Starts from 100, so an empty list, or one whose rows are all 100 or higher, returns 100.
        int min=100;
        for (PlanetNestView vt: viewTags) {
            if(vt.row<min) {
                min=vt.row;
            }
        }
        return min;
    }

    public static  List nestValues(List<PlanetNestView> viewTags){
        return viewTags.stream()
                .map(p -> p.getPlanet())
                .map(d -> {
                    // A missing planet or an empty name becomes a single space, which keeps the
                    // output the same length as the input.
                    if(d!=null && d.getName().length()!=0) {
                        return d.getName();
                    }
                    else {
                        return " ";
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Keeps a null slot for each view without a planet, so indexes line up with viewTags.
     */
    public static  ArrayList nestPlanets(List<PlanetNestView> viewTags){
            ArrayList<Planet> planets=new ArrayList<Planet>();
            for(PlanetNestView vt:viewTags){
                Planet p = vt.getPlanet();
                if(p !=null){
                    planets.add(p);
                }
                else{
                    planets.add(null);
                }
            }
        return planets;
    }

    public static ArrayList matching(List<PlanetNestView> viewTags, String name) {
        ArrayList<PlanetNestView> planetViews=new ArrayList<PlanetNestView>();
        for (PlanetNestView vt: viewTags) {
            Planet planet=vt.getPlanet();
            // Name comparison is exact and case-sensitive; views without a planet never match.
            if(planet!=null && planet.getName().equals(name)) {
                planetViews.add(vt);
            }
        }
        return planetViews;
    }

    public static List<BaseEntity> filterMatch(List<BaseEntity> entities,int id) {
        ArrayList<BaseEntity> res=new ArrayList<BaseEntity>();
        for (BaseEntity e: entities) {
            try {
                // Objects are matched by int equality on getObjectId(). An element whose call
                // throws is logged and left out, and the loop continues.
                if(e.getObjectId()==id) {
                    res.add(e);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return res;
    }

    public static List<Object> valueKeys(List<PlanetNestView> viewTags, String key) {
        ArrayList<Object> res=new ArrayList<Object>();
        for (PlanetNestView vt: viewTags) {
            try {
                // key must name a public method that takes no arguments, for example "getTag". An
                // element that fails is logged and omitted, so the result can be shorter than the
                // input and its indexes can shift.
                Object o=vt.getClass().getMethod(key).invoke(vt);
               res.add(o);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        return res;

    }

    public static List<Object> valueHashKeys(List<Map> maps, String key) {
        ArrayList<Object> res=new ArrayList<Object>();
        for (Map vt: maps) {
            try {
                // A missing key gives a null entry, so the output normally has one entry per map.
                Object o=vt.get(key);
                res.add(o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;

    }

    public static ArrayList nestDoubleValues(List<PlanetNestView> viewTags){
        ArrayList<String> planet_names=new ArrayList<String>();
        for(PlanetNestView vt:viewTags){
            Planet p = vt.getPlanet();
            if(p !=null){
                String name = p.getName();
                // A name of "Z" is treated like a blank name, and both produce a two-space
                // placeholder.
                if(name.trim().equals("Z")){
                    name = "";
                }
                if(!name.trim().equals("")) {
                    int intname = Integer.parseInt(p.getName());
                    // Any other name is parsed as an int and zero-padded to two digits with the US
                    // locale, so "7" becomes "07", "12" stays "12", and a non-numeric name throws
                    // NumberFormatException.
                    String doubledName = String.format(Locale.US, "%02d", intname);
                    planet_names.add(doubledName);
                }
                else
                {
                    planet_names.add("  ");
                }
            }
            else{
                planet_names.add("  ");
            }
        }
        return planet_names;
    }

    public static ArrayList nestPlanet(List<PlanetNestView> planetSentenceViews) {

        ArrayList<Planet> planets=new ArrayList<Planet>();

        for (PlanetNestView vt : planetSentenceViews) {
            Planet p = vt.getPlanet();
            if(p !=null){
                planets.add(p);
            }
            else{
                planets.add(null);
            }
        }
        return planets;

    }

    /**
     * Drops views without a planet, so output indexes need not match input indexes.
     */
    public static ArrayList nestPlanetNotNull(List<PlanetNestView> planetSentenceViews) {
        ArrayList<Planet> planets=new ArrayList<Planet>();

        for (PlanetNestView vt : planetSentenceViews) {
            Planet p = vt.getPlanet();
            if(p !=null){
                planets.add(p);
            }
        }
        return planets;
    }

    /**
     * Every element must be a non-null Planet; the cast and the call run on each one.
     */
    public static void removeFromSuperView(List<Planet> planets){
        Iterator iterator = planets.iterator();

        while(iterator.hasNext())
        {
            Planet p = (Planet) iterator.next();
            p.removeFromSuperView();
        }
    }

    /**
     * Each distinct element is counted with Collections.frequency over the full list. Only a
     * strictly higher count replaces the current winner, so on a tie the winner is whichever
     * element the HashSet yields first, and that order is not defined. An empty list returns null,
     * and [a, b, b] returns b.
     */
    public static Object findMaxOccurance(List key){
        Object MaxOccurElement = null;
        int maxCount = 0;

        Set<Object> uniqueList = new HashSet<Object>(key);
        Iterator<Object> i = uniqueList.iterator();

        while (i.hasNext())
        {
            Object element = i.next();
            int occurenceCount = Collections.frequency(key, element);
            if (maxCount < occurenceCount)
            {
                if (maxCount < occurenceCount)
                {
                    MaxOccurElement = element;
                    maxCount = occurenceCount;
                }

            }
        }
        return MaxOccurElement;
    }

    public static List allChilds(ViewGroup view, Class cls, String tag) {
        List subviewArray=new ArrayList<>();

        // Only direct children are checked, and the class must match exactly, so subclasses are
        // excluded. A child of that class whose tag is null or not a String throws.
        int count = view.getChildCount();
         for(int i=0;i<count;i++)
        {
             View v =view.getChildAt(i);
             if(v.getClass().equals(cls ) && ((String)v.getTag()).equals(tag)){
                  subviewArray.add(v);
              }
        }
        return subviewArray;
    }

    public static List filterNonIntegers(List<String> list){
        // In Java, \d matches only ASCII digits here, and the * also lets an empty string through.
        // Strings such as "-3" or "1.5" are dropped.
        final Pattern PATTERN = Pattern.compile("\\d*");
        List<String> resList = new ArrayList<String>();
        for (int i=0; i<list.size(); i++) {
            if (PATTERN.matcher(list.get(i)).matches()) {
                resList.add(list.get(i));
            }
        }
        return resList;
    }

    public static int maxInteger(List<String> list){
        // For example, ["3", "x", "12"] is filtered to ["3", "12"], sorted to ["12", "3"], and
        // gives 12.
        List<String> newList = filterNonIntegers(list);
        // sort in descending numeric order so the largest value comes first
        Collections.sort(newList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {

                return Integer.compare(Integer.parseInt(o2), Integer.parseInt(o1));

            }
        });
        // The list must keep at least one entry after filtering, otherwise get(0) throws
        // IndexOutOfBoundsException.
        int maxVal = Integer.parseInt(newList.get(0));
                return  maxVal;
    }
}
