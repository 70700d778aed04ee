/*
 * Plain mutable holder for one set of page-layout settings: a title, a page size, orientation, a
 * ratio flag, horizontal and vertical page counts, border, greyscale and two preview flags, plus a
 * numeric id. No value is checked or derived anywhere, so each getter returns exactly what was
 * last set.
 */
package com.meldanix.pdfbuilder.filetype;

public class Profile {
    /**
     * Neither constructor sets the id, so it stays 0 until setId is called.
     */
    private long id;
    private String title;
    private PageSize pageSize;
    private boolean verticalOrientation;
    private boolean ratio;
    private int horizontalPages;
    private int verticalPages;
    private boolean border;
    private boolean greyScale;
    private boolean smallPageBuildPreview;
    private boolean pagePreviewOpen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSmallPageBuildPreview() {
        return smallPageBuildPreview;
    }

    public void setSmallPageBuildPreview(boolean smallPageBuildPreview) {
        this.smallPageBuildPreview = smallPageBuildPreview;
    }

    public boolean isPagePreviewOpen() {
        return pagePreviewOpen;
    }

    public void setPagePreviewOpen(boolean pagePreviewOpen) {
        this.pagePreviewOpen = pagePreviewOpen;
    }

    /**
     * Leaves every field at its Java default: null title and page size, false flags and zero page
     * counts.
     */
    public Profile() {
    }

    /**
     * The parameter names differ from the field names: horizontalPage is stored in
     * horizontalPages, verticalPage in verticalPages, and borderPage in border.
     */
    public Profile(String title, PageSize pageSize,
            boolean verticalOrientation, boolean ratio, int horizontalPage,
            int verticalPage, boolean borderPage, boolean greyScale,
            int exportQuality, int previewQuality,
            boolean smallPageBuildPreview, boolean pagePreviewOpen) {
        this.title = title;
        // Only the reference is kept. If the PageSize comes from the shared registry, a later
        // setter call on that object changes it for every profile that holds it.
        this.pageSize = pageSize;
        this.verticalOrientation = verticalOrientation;
        this.ratio = ratio;
        this.horizontalPages = horizontalPage;
        this.verticalPages = verticalPage;
        this.border = borderPage;
        this.greyScale = greyScale;
        this.smallPageBuildPreview = smallPageBuildPreview;
        this.pagePreviewOpen = pagePreviewOpen;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PageSize getPageSize() {
        return pageSize;
    }

    public void setPageSize(PageSize pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isVerticalOrientation() {
        return verticalOrientation;
    }

    public void setVerticalOrientation(boolean verticalOrientation) {
        this.verticalOrientation = verticalOrientation;
    }

    public boolean isRatio() {
        return ratio;
    }

    public void setRatio(boolean ratio) {
        this.ratio = ratio;
    }

    public int getHorizontalPages() {
        return horizontalPages;
    }

    public void setHorizontalPages(int horizontalPages) {
        this.horizontalPages = horizontalPages;
    }

    public int getVerticalPages() {
        return verticalPages;
    }

    public void setVerticalPages(int verticalPages) {
        this.verticalPages = verticalPages;
    }

    public boolean isBorder() {
        return border;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public boolean isGreyScale() {
        return greyScale;
    }

    public void setGreyScale(boolean greyScale) {
        this.greyScale = greyScale;
    }
}
