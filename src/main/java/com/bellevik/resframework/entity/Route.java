/*
 * Mutable holder for a route record: an oid plus two name and code pairs prefixed fc and tc, all
 * Strings that start null.
 */
package com.bellevik.resframework.entity;

public class Route {
    private String oid;
    /**
     * Each name is stored apart from its code; setting one never changes the other.
     */
    private String fcName;
    private String fcCode;
    private String tcName;
    private String tcCode;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getFcName() {
        return fcName;
    }

    public void setFcName(String fcName) {
        this.fcName = fcName;
    }

    public String getFcCode() {
        return fcCode;
    }

    public void setFcCode(String fcCode) {
        this.fcCode = fcCode;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getTcCode() {
        return tcCode;
    }

    public void setTcCode(String tcCode) {
        this.tcCode = tcCode;
    }
}
