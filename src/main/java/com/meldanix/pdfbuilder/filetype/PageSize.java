/*
 * Describes a named page size as an iText Rectangle tagged with an integer key, and keeps a
 * static, process-wide registry of sizes that can be looked up by that key. The registry starts
 * empty and must be filled before lookups can return anything.
 */
package com.meldanix.pdfbuilder.filetype;

import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class PageSize {

    /**
     * Looks up the page size with the given unique number in pageSizeList.
     *
     * @return the matching PageSize, or null if none matches
     */
    public static PageSize getPageSizeFromUniqueNumber(int uniqueNumber) {
        // The scan is linear and returns the first match. If two entries share a number, the
        // earlier one wins, and an empty list gives null.
        for (int i = 0; i < pageSizeList.size(); i++) {
            if (pageSizeList.get(i).getUniqueNumber() == uniqueNumber) {
                return (pageSizeList.get(i));
            }
        }
        return null;
    }

    /**
     * Public, mutable and unsynchronized, so any caller may add or replace entries and every
     * caller sees the change.
     */
    public static List<PageSize> pageSizeList = new ArrayList<PageSize>();
    /**
     * Nothing shown ties this value to any entry in pageSizeList.
     */
    public static int defaultPageSize = 4;
    private String name;
    private Rectangle rec;
    private int uniqueNumber;

    public PageSize(String name, Rectangle rec, int uniqueNumber) {
        this.name = name;
        this.rec = rec;
        this.uniqueNumber = uniqueNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Rectangle getRec() {
        return rec;
    }

    public void setRec(Rectangle rec) {
        this.rec = rec;
    }

    public int getUniqueNumber() {
        return uniqueNumber;
    }

    public void setUniqueNumber(int uniqueNumber) {
        this.uniqueNumber = uniqueNumber;
    }

}
