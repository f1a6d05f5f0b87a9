/*
 * Declares a form-encoded POST for the menus visible to the user, which Api binds to the auth
 * module URL.
 */
package com.bellevik.resframework.net;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService {
    /**
     * 查询用户可见菜单
     */
    @FormUrlEncoded
    @POST("auth/menu/findUserMenus")
    Flowable<ResponseEntity> findUserMenus(@FieldMap HashMap<String, String> map);

}
