// Stand-in for AMap's map-side AMapException (AMap's map SDK cannot run here): thrown when navigation cannot be opened.
package com.amap.api.maps;

public class AMapException extends Exception {
    private static final long serialVersionUID = 1L;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
