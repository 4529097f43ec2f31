/*
 * Stores strings as Base64 text files in the root of external storage. writeBase64File encodes the
 * text and overwrites the file, but only while storage is mounted. readBase64File reads the file
 * back, joins its lines and decodes them, so a round trip returns the original text. All errors
 * are swallowed: a read then yields an empty string and a write silently does nothing.
 */
package com.lorvatec.monitor.support;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * SD卡文件存取实现
 */
public final class FileStore {
	
	/**
	 * SD卡读方法,IO流读取文件中的数据
	 * @param fileName 文件名
	 * @return SD卡配置文件数据
	 */
	public static String readBase64File(String fileName) {
        // An empty string is returned alike for a missing file, an I/O error or invalid Base64.
        String result = "";
        try {
            String filePath = Environment.getExternalStorageDirectory().toString() + "/" + fileName;

            File file = new File(filePath);
            boolean flag = file.exists();
            if (!flag) {
                //如果文件不存在直接返回空字符串
                return result;
            } else {
                File f = new File(Environment.getExternalStorageDirectory(), fileName);
                BufferedReader bufReader = new BufferedReader(new FileReader(f));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                try {
                    // Lines are joined without separators. The decoder ignores line breaks, so the
                    // breaks that Base64.DEFAULT inserts on write do not matter.
                    while ((line = bufReader.readLine()) != null) {
                        buffer.append(line);
                    }
                } finally {
                    bufReader.close();
                }
                String decodeResult = new String(Base64.decode(buffer.toString(), Base64.DEFAULT));
                result = decodeResult;
            }
        } catch (Throwable e) {
        }
        return result;
    }
    /**
     * 创建文件写到SD卡根目录下
     * @param rawContent 要写到SD卡中的内容
     * @param filename 要写到SD卡中的文件名
     */
    public static void writeBase64File(String rawContent, String filename) {
        try {
            // The platform default charset is used both here and for the String built from the
            // decoded bytes on read.
            String content = Base64.encodeToString(rawContent.getBytes(), Base64.DEFAULT);
            if (isExternalStorageMounted()) {
                String result = new String(content.getBytes(), "utf-8");
                File file = new File(Environment.getExternalStorageDirectory(), filename);
                // false means the file is overwritten rather than appended to.
                FileOutputStream fos = new FileOutputStream(file, false);
                try {
                    fos.write(result.getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 判断SD卡是否可用
     * @return true : 可用<br>false : 不可用
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as usable, so a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private static final class InstanceHolder {
        private static FileStore instance = new FileStore();

        public static FileStore getInstance() {
            return instance;
        }
    }

}
