// Stand-in for AMap's search-side AMapException (AMap's search servers cannot be reached here): carries the message of a failed search result code.
package com.amap.api.services.core;

public class AMapException extends Exception {
    private static final long serialVersionUID = 1L;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
