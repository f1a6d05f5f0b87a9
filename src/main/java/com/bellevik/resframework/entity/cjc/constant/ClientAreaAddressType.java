package com.bellevik.resframework.entity.cjc.constant;

/**
 * Integer codes that classify an address as none, common, recommended, hot, or search result, with
 * search set to -1 apart from the others.
 */
public interface ClientAreaAddressType {
    /**
     * 无
     */
    int NONE = 0;

    /**
     * 常用地址
     */
    int COMMON_ADDRESS = 1;

    /**
     * 推荐地址
     */
    int RECOMMEND_ADDRESS = 2;

    /**
     * 热门地址
     */
    int HOT_ADDRESS = 3;

    /**
     * 搜索到的地址
     */
    int SEARCH = -1;
}
