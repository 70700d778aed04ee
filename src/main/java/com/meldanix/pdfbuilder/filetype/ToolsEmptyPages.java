/*
 * Mutable pair of a display name and a flag marking an empty page, with plain getters and setters
 * and no checks.
 */
package com.meldanix.pdfbuilder.filetype;

public class ToolsEmptyPages {
    private String name;
    private boolean emptyPage;

    public ToolsEmptyPages(String name, boolean emptyPage) {
        this.name = name;
        this.emptyPage = emptyPage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEmptyPage() {
        return emptyPage;
    }

    public void setEmptyPage(boolean emptyPage) {
        this.emptyPage = emptyPage;
    }

}
