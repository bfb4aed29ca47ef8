/*
 * Mutable holder for a paged list request: page number, row offset, query text, sort key and
 * label, with plain getters and setters that check nothing.
 */
package com.dradetia.mjf.models;

public class PagedQuery {

    /**
     * Paging starts at page 1 with offset 0, while query, sortKey and label stay null until set.
     */
    private int pageNumber = 1;
    private int pageOffset = 0;
    private String query = null;
    private String sortKey;
    private String label;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
