package com.bellevik.resframework.entity.pageable;

/**
 * Paging of a list request, sent as JSON and read back from the response. Page numbers start at
 * 1; a new Pageable asks for the first page of 10.
 */
public class Pageable {
    private int pageNumber = 1;
    private int pageSize = 10;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
