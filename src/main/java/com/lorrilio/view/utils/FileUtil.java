/*
 * Static file helpers that map a name's extension to a MIME type, copy one file to another through
 * NIO channels, and estimate an audio file's length in seconds by walking its frame headers.
 * getMimeType relies on getExtension, which keeps the dot, and strips that dot before the
 * MimeTypeMap lookup.
 */
package com.lorrilio.view.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * 文件类型相关工具方法
 *
 */
public class FileUtil {
    /**
     * 取得文件的MimeType，若无后缀名，则返回"application/octet-stream"
     *
     * @param file
     * @return MimeType相应地类型
     */
    public static String getMimeType(File file) {
        String ex = getExtension(file.getName());
        // For "Report.PDF", getExtension gives ".pdf" and the lookup uses "pdf". An extension the
        // map does not know yields null, while a name without a dot yields
        // "application/octet-stream".
        return ex.length() > 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ex.substring(1)) : "application/octet-stream";
    }

    /**
     * 取得文件的后缀名小写，若无后缀名则为空字符串，若file无效，返回null
     *
     * @param name
     * @return 文件后缀名小写，如".apk"
     */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        // lastIndexOf keeps only the final suffix, so "a.tar.gz" gives ".gz"; a leading dot, as in
        // ".nomedia", makes the whole name the extension.
        int dot = name.lastIndexOf(".");
        return dot >= 0 ? name.substring(dot).toLowerCase(Locale.getDefault()) : "";
    }

    /**
     * 文件拷贝
     *
     * @param src 源文件
     * @param dst 目标文件
     * @throws IOException
     */
    public static void copyFileUsingChannel(File src, File dst) throws IOException {
        FileChannel sc = null;
        FileChannel dc = null;
        try {
            sc = new FileInputStream(src).getChannel();
            // Opening dst this way creates or truncates it before the copy.
            dc = new FileOutputStream(dst).getChannel();
            dc.transferFrom(sc, 0, sc.size());
        } finally {
            if (sc != null) {
                sc.close();
            }
            if (dc != null) {
                dc.close();
            }
        }
    }

    /**
     * 获取音频文件的播放时间(seconds)
     *
     * @param file
     * @return
     * @throws IOException
     */
    public static long getAmrDuration(File file) throws IOException {

        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();
            int pos = 6;
            int frameCount = 0;
            byte[] datas = new byte[1];
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // When the read at the end of the file fails, duration is replaced by an
                    // estimate from the file length. If the loop ends instead because pos passed
                    // the length, duration stays -1 before the frames are added.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Each step reads one header byte, uses its bits 3 to 6 as an index into
                // packedSize, and moves past that many bytes plus the header byte itself.
                int packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            duration += frameCount * 20;// 每帧20毫秒
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        // Integer division drops the remainder, so 1999 ms reports as 1 second.
        return duration / 1000;
    }
}
