/*
 * Integer result codes for geocoding, POI search, route planning and bus line lookups, plus two
 * fixed map points. The codes are grouped by thousands, with POISEARCH_NEXT at 5000 outside its
 * 4000 group. No two codes share a value, so one switch can tell them apart.
 */
package com.jalvivik.amap;

import com.amap.api.maps.model.LatLng;

/**
 * 常量类
 */
public class CFConstants {
    public final static int ERROR = 1001;//错误号

    //地理编码搜索
    public final static int GEOCODER_RESULT = 3000;//经纬度
    public final static int GEOCODER_NO_RESULT = 3001;//无结果

    //poi搜索
    public final static int POISEARCH = 4000;//开始搜索poi
    public final static int POISEARCH_NEXT = 5000;//poi搜索下一页
    public final static int POISEARCH_NO_RESULT = 4001;//无结果

    //路线规划
    public final static int ROUTE_START_SEARCH = 2000;
    public final static int ROUTE_END_SEARCH = 2001;
    public final static int ROUTE_BUS_RESULT = 2002;//公交路线
    public final static int ROUTE_DRIVING_RESULT = 2003;//驾车
    public final static int ROUTE_WALK_RESULT = 2004;//步行
    public final static int ROUTE_NO_RESULT = 2005; //无路线

    //公交
    public final static int BUSLINE_NO_RESULT = 6003;
    public final static int BUSLINE_id_RESULT = 6002;
    public final static int BUSLINE_LINE_RESULT = 6001;

    /**
     * Points are given as latitude, then longitude, the order the LatLng constructor takes.
     */
    public final static LatLng QUANGUO = new LatLng(35.272421, 104.067731);
    public final static LatLng CHENGDUDEYANG = new LatLng(30.903836492, 104.2735059227);
}
