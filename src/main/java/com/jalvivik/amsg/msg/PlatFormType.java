/*
 * Names the client platforms as strings and tells whether a given name is a phone platform.
 */
package com.jalvivik.amsg.msg;

import com.jalvivik.acore.utils.StringUtil;

public class PlatFormType {
    public static final String Android = "Android";
    public static final String IOS = "ios";
    public static final String WinPhone = "Windows Phone";
    public static final String PC = "PC";
    public static final String All = "#ALL";

    public static boolean isPhonePlatForm(String platForm)
    {
        if(StringUtil.IsEmptyOrNullString(platForm)){
            return false;
        }
        // The comparison ignores case, so "IOS" or "android" match, while "PC" and "#ALL" do not.
        return (platForm.toLowerCase().equals(IOS.toLowerCase())||platForm.toLowerCase().equals(Android.toLowerCase())||platForm.toLowerCase().equals(WinPhone.toLowerCase()));
    }
}
