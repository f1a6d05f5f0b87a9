/*
 * Request codes and fixed file locations shared by the photo bridge; IMAGE_FILE_PATH ends with a
 * slash so it can be joined straight onto IMAGE_FILE_NAME by concatenation.
 */
package com.bellevik.taxidriver.hybrid.ex;

import android.os.Environment;

public class JsBridgeConstants {

    /*** activity 或者fragment请求代码 **/
    public static final int REQUESTCODE_PICK = 101;// 相册
    public static final int REQUESTCODE_TAKE = 102;// 拍照
    public static final int REQUESTCODE_CUTTING = 103;// 图片裁切
    public static final String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + "/";
    public static final String IMAGE_FILE_NAME = "jsbridge_temp.jpg";



    /**
     * Fixed crop output path used on MIUI, written by the crop request and read back by the
     * upload.
     */
    public static final String MI_CROP_TEMP = Environment.getExternalStorageDirectory().getPath()+"/mi_crop_temp.jpg";


}
