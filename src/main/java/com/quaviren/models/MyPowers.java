/*
 * Keeps a count for each power, keyed by power name in a map. Constructors seed that map empty,
 * from stored purchase stats, or from another map, and getPBalance reads it back, treating any
 * name not in the map as zero.
 */
package com.quaviren.models;

import com.quaviren.entities.PowerStat;

import java.util.HashMap;
import java.util.List;

public class MyPowers {

    private String memberid;
    /**
     * Maps power name to count; the no-argument and list constructors start it with the same nine
     * names at zero.
     */
    private HashMap<String, Integer> powerBalance;

    public MyPowers()
    {
        this.powerBalance = new HashMap<String, Integer>();
        Integer i=0;
        this.powerBalance.put("moves",i);
        this.powerBalance.put("stone",i);
        this.powerBalance.put("swaps",i);
        this.powerBalance.put("frozen",i);
        this.powerBalance.put("ringa",i);
        this.powerBalance.put("ringb",i);
        this.powerBalance.put("ringc",i);
        this.powerBalance.put("shark",i);
        this.powerBalance.put("rocket",i);
    }
    public MyPowers(List<PowerStat> stats)
    {
        this.powerBalance = new HashMap<String, Integer>();
        Integer i=0;
        this.powerBalance.put("moves",i);
        this.powerBalance.put("stone",i);
        this.powerBalance.put("swaps",i);
        this.powerBalance.put("frozen",i);
        this.powerBalance.put("ringa",i);
        this.powerBalance.put("ringb",i);
        this.powerBalance.put("ringc",i);
        this.powerBalance.put("shark",i);
        this.powerBalance.put("rocket",i);
        // Stats overwrite the seeded zeros by power name. Zero or negative balances are stored as
        // 0, names outside the nine are added, and a repeated name keeps the last stat's value.
        for(PowerStat stat : stats)
        {
            int balance = stat.getPurchasebalance();
            if(balance<=0)
            {
                this.powerBalance.put(stat.getPower(), 0);
            }
            else
            {
                this.powerBalance.put(stat.getPower(), balance);
            }
        }


    }

    public MyPowers(HashMap<String, Integer> banlance)
    {
        this.powerBalance = new HashMap<String, Integer>();
        for(String power:banlance.keySet())
        {
            // Only positive counts are copied, so a name mapped to 0 or -3 is left out and later
            // reads as 0 through getPBalance.
            if(banlance.get(power)>0)
            {
                int i=banlance.get(power).intValue();
                this.powerBalance.put(power,i);
            }
        }
    }
    public void setPBalance(String power, int balance)
    {
        // Stores the value as given, so unlike the list constructor a negative count is kept.
        this.powerBalance.put(power, balance);
    }

    public int getPBalance(String power)
    {
        if(!this.powerBalance.containsKey(power))
        {
            return 0;
        }
        else
        {
            return powerBalance.get(power).intValue();
        }
    }

}
