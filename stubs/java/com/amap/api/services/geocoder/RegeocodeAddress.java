// Stand-in for AMap's RegeocodeAddress (AMap's reverse-geocoding servers cannot be reached here): a type only, as nothing makes one.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
}
