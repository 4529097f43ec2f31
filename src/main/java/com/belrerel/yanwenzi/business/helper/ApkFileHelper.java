/*
 * Reserves a file on external storage for an APK download and exposes it through a static field.
 * prepareApkFile builds the path in a fixed subdirectory of the external storage root and creates
 * the directory and an empty file if they are missing. It returns true only when storage is
 * mounted and the file exists or was created.
 */
package com.belrerel.yanwenzi.business.helper;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Apk文件下载管理助手类
 */
public class ApkFileHelper {

    /**
     * Set by every prepareApkFile call on mounted storage, even one that then returns false; it
     * keeps its previous value when storage is not mounted.
     */
    public static File apkFile;

    /**
     * 将即将下载的Apk文件名生成为实体文件
     * 这个过程根据情况，可能需要创建文件目录
     *
     * @param fileName 文件名（不含扩展名）
     */
    public static boolean prepareApkFile(String fileName) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File dirsFiles = new File(Environment.getExternalStorageDirectory() + "/mivinex/qclx/ad/");
            apkFile = new File(dirsFiles + "/" + fileName + ".apk");
            if (!dirsFiles.exists()) {
                dirsFiles.mkdirs();
            }
            if (!apkFile.exists()) {
                try {
                    apkFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
