/*
 * String codes for client platforms; each value equals its constant's name.
 */
package com.bellevik.resframework.entity;

public interface ClientType {

    String LINUX="LINUX";
    String MAC="MAC";
    String WINDOW="WINDOW";
    String IOS="IOS";
    String ANDROID="ANDROID";
    String WEB="WEB";
}
