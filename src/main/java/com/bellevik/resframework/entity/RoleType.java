/*
 * Integer role codes spaced by ten, with SYSTEM as zero.
 */
package com.bellevik.resframework.entity;

public interface RoleType {

    /**
     * 平台
     */
    int SYSTEM = 0;
    /**
     * 乘客
     */
    int PASSENGER = 10;
    /**
     * 司机
     */
    int DRIVER = 20;
    /**
     * 区调
     */

    int MANAGER = 30;
}
