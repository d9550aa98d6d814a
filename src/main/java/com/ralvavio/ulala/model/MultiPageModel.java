package com.ralvavio.ulala.model;

/**
 * A paged answer: the page returned and the number of pages.
 */
public class MultiPageModel extends BaseModel {
    private int page;
    private int pageCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }
}
