/*
 * Keeps an ordered list of text entries, each paired with the owner that added it, in two
 * index-aligned lists plus a flag recording whether anything was added.
 */
package com.garrivia.germanrecipes.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryList implements Serializable {

    private ArrayList<String> owners;
    private ArrayList<String> entries;
    boolean changed = false;
    String separator = " ";

    public EntryList(){
        owners = new ArrayList<String>();
        entries = new ArrayList<String>();
    }

    public String getSeparator() {
        return separator;
    }

    /**
     * Returns null instead of throwing for an out-of-range position; getOwner behaves the same
     * way.
     */
    public String getEntry(int pos){
        String entry = null;
        try{
            entry = entries.get(pos);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return entry;
    }

    /**
     * Stores the value padded with a space on each side, so "|" becomes " | "; null or empty input
     * keeps the previous separator, which starts as one space.
     */
    public void setSeparator(String separator) {
        if(separator != null && !separator.isEmpty()) {
            this.separator = " " + separator + " ";
        }
    }

    /**
     * Inserts into both lists at the same index so positions stay paired; a null, empty or "null"
     * owner is stored as "user". An index outside 0..size throws at the first insert and is
     * caught, so neither list changes and changed keeps its value.
     */
    public void addEntry(String owner, String entry, int index){
        try{
            owner = owner == null || owner.isEmpty() || owner.equals("null") ? "user" : owner;
            owners.add(index, owner);
            entries.add(index, entry);
            changed = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getOwner(int pos){
        String owner = null;
        try{
            owner = owners.get(pos);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return owner;
    }

    public boolean isChanged(){
        return changed;
    }

    public int getSize(){
        int size = 0;
        try{
            size = entries.size();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return size;
    }
}
