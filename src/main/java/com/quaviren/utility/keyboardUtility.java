/*
 * Joins a list of strings, upper-cases the result and keeps the first occurrence of each character
 * in order, printing and returning it.
 */
package com.quaviren.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class keyboardUtility {


    public static void main(String[] args) {

        List<String> words = new ArrayList<>();
        words.add("ABCD");
        words.add("ASDF");
        words.add("sdER");
        words.add("ERGH");

        getuniqueCharacters(words);
    }



    public static String getuniqueCharacters(List<String> list){
        Iterator<String> iterator = list.iterator();
        String MainString ="";
        while (iterator.hasNext()){
            String nextString = iterator.next();
            MainString+=nextString;
        }
        // For the sample words this joins to ABCDASDFSDERERGH and reduces to ABCDSFERGH; an empty
        // list gives an empty string.
        MainString = removeDuplicates(MainString.toUpperCase().toCharArray());

        System.out.println("MainString: "+MainString );

        return MainString;
    }



    public static String removeDuplicates(char[] str) {
        // LinkedHashSet drops repeats but keeps insertion order; the check is case-sensitive, so
        // callers who want case folding must upper-case first, as above.
        Set<Character> lump = new LinkedHashSet<Character>();
        for (char c : str) {
            lump.add(c);
        }
        StringBuilder sb = new StringBuilder();
        for (Character c : lump) {
            sb.append(c);
        }
        System.out.println(sb.toString());
        return sb.toString();
    }

}
