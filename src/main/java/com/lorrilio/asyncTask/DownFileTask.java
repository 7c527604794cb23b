/*
 * Downloads the content at a URL into the music folder, naming the file after the URL's MD5. An
 * existing file counts as already downloaded and is returned without a request. A non-empty path
 * is recorded in DownFile's shared cache, and the listener gets the path, or null on failure.
 */
package com.lorrilio.asyncTask;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lorrilio.backgroudTask.DownFile;
import com.lorrilio.httpapi.Response;
import com.lorrilio.imp.ActionVoiceListener;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.utils.MD5;
import com.lorrilio.view.utils.PicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownFileTask extends AsyncDialog<Void, Void, String> {

    public String net_url;

    public ActionVoiceListener actionVoice;

    public DownFileTask(Context context, String net_url) {
        // The default loading message is used, and the dialog is not requested to show.
        super(context, false);
        this.net_url = net_url;
    }

    public DownFileTask(Context context, String net_url, ActionVoiceListener actionVoice) {
        super(context, false);
        this.net_url = net_url;
        this.actionVoice = actionVoice;
    }

    @Override
    protected String onTaskLoading(Void... params) {
        // The path depends only on the URL, so the same URL always maps to the same file.
        String fileName = getPath(net_url);
        if (!new File(fileName).exists()) {
            try {
                Response re = Cfg.HttpAPI.downLoadStream(net_url);
                InputStream is = re.asStream();
                if (is != null) {
                    OutputStream output;
                    try {
                        output = new FileOutputStream(fileName);
                        getbytes(is, output);
                        is.close();
                    } catch (Exception e) {
                        // The part written so far is deleted, so a later call downloads again.
                        new File(fileName).delete();
                        is.close();
                        // A null result tells onTaskCompleted that the download failed.
                        fileName = null;
                    }
                } else {
                    fileName = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileName = null;
            } catch (OutOfMemoryError e) {
                fileName = null;
            }
        }
        return fileName;
    }

    @Override
    protected void onTaskCompleted(String result) {
        // Only successful paths are cached, but the listener is still told about a null result.
        if (!TextUtils.isEmpty(result)) {
            DownFile.getInstance().voicePathCache.put(net_url, result);
        }
        if (actionVoice != null) {
            actionVoice.action(result);
        }
    }

    public String getPath(String netUrl) {
        StringBuilder fileName = new StringBuilder(PicUtil.getFileFloder(
                Environment.DIRECTORY_MUSIC).getAbsolutePath());
        // The result is "<music folder>/<MD5 of url>".
        fileName.append("/").append(MD5.getMD5(netUrl));
        return fileName.toString();
    }

    /**
     * Copies in 2048-byte chunks, flushing each one, and closes both streams when the input ends.
     * A failed read or write closes the output and is passed on to the caller.
     */
    public byte[] getbytes(InputStream is, OutputStream out) throws IOException {
        // The returned array is the copy buffer, which holds at most the last 2048 bytes read, not
        // the whole file.
        byte[] bytes = new byte[2048];
        try {
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                out.write(bytes, 0, len);
                out.flush();
            }
            is.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            out.close();
            throw e;
        }
        return bytes;
    }
}
