/*
 * Declares the single form-encoded POST that reports the driver's location; Api.getLocationService
 * builds it, and the caller's HashMap entries become form fields.
 */
package com.bellevik.taxidriver.net;

import com.bellevik.resframework.net.ResponseEntity;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LocationService {
    @FormUrlEncoded
    @POST("location/updateDriverLocationForMonitor")
    Flowable<ResponseEntity> updateDriverLocationForMonitor(@FieldMap HashMap<String, String> paramMap);
}
