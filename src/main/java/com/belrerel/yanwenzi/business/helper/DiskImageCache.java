/*
 * Caches bitmaps as PNG files on external storage, one file per URL, through a singleton created
 * on first use. saveBitmap writes a file only when at least 10 MB are free. getCachedBitmap
 * decodes the file on later lookups, refreshes its modification time when decoding succeeds, and
 * deletes it when decoding fails. File names come only from the last segment of the URL path.
 */
package com.belrerel.yanwenzi.business.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.belrerel.yanwenzi.common.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 磁盘图片缓存
 *
 */
public class DiskImageCache
{
    private static final String TAG = DiskImageCache.class.getName();
    private static DiskImageCache instance;

    public Bitmap getCachedBitmap(String url, Context context)
    {
        String cacheDirectoryPath = this.getCacheDir(context);
        String imageFileNamePath = cacheDirectoryPath + "/" + this.getCacheFileName(url);
        File imageFIle = new File(imageFileNamePath);

        if (imageFIle.exists())
        {
            Bitmap bmp = BitmapFactory.decodeFile(imageFileNamePath);
            // Deleting a file that exists but no longer decodes makes the next lookup miss, so the
            // caller can fetch the image again.
            if (bmp == null)
            {
                imageFIle.delete();
            }
            else
            {
                this.touchFile(imageFileNamePath);
                return bmp;
            }
        }

        return null;
    }

    private void touchFile(String path)
    {
        File f = new File(path);
        f.setLastModified(System.currentTimeMillis());
    }

    private String getCacheDir(Context context)
    {
        return this.getStoragePath() + "/ImgCach/" + context.getPackageName();
    }

    private String getStoragePath()
    {
        File file = null;

        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            file = android.os.Environment.getExternalStorageDirectory();
        }

        // When storage is not mounted this returns an empty string, and getCacheDir then yields a
        // path that starts with /ImgCach at the file system root.
        return file != null ? file.toString() : "";
    }

    /**
     * Writes the bitmap as PNG into the cache directory when at least 10MB are free.
     */
    public void saveBitmap(Bitmap bitmap, String url)
    {
        if (bitmap == null) return;

        // 可用空间不少于10MB
        if (this.getAvailableSizeMb() >= 10)
        {
            String fileName = this.getCacheFileName(url);
            File dir = new File(this.getCacheDir(MyApplication.getInstance()));
            dir.mkdirs();
            try
            {
                FileOutputStream out = new FileOutputStream(new File(dir, fileName));
                // The PNG format ignores the quality argument of 100 and stores the image
                // losslessly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A URL ending in /img/a1.png maps to a1.png.cach, so URLs that share their last segment share
     * one cache file.
     */
    private String getCacheFileName(String url)
    {
        String[] split = url.split("/");
        return split[split.length - 1] + ".cach";
    }

    private int getAvailableSizeMb()
    {
        int size = 0;
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free space is available blocks times block size divided by 1 MB, truncated: 2560 free
        // blocks of 4096 bytes give exactly 10.
        double sdFreeMB = ((double) sf.getAvailableBlocks() * (double) sf.getBlockSize()) / (1024 * 1024);
        size = (int) sdFreeMB;
        return size;
    }

    public static DiskImageCache getInstance()
    {
        if (instance == null)
        {
            instance = new DiskImageCache();
        }

        return instance;
    }
}
