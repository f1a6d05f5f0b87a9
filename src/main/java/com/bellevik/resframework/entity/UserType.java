/*
 * String constants for the user role values, shared wherever roles are compared.
 */
package com.bellevik.resframework.entity;

public interface UserType {
    public final static String PASSENGER = "passenger";
    public final static String DRIVER = "driver";
    public final static String WX_PASSENGER = "wx_passenger";
    public final static String MANAGER = "manager";
}
