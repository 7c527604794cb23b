/*
 * Builds outgoing requests as a RequestInfo made of a header and a body, serialises it with Gson,
 * and wraps the JSON in a multipart entity inside a NetData for a target action. preBuilder fills
 * the header for the logged-in account. loginBuilder fills it from the supplied phone and password
 * digest instead. Both sign the header with an MD5 digest of timestamp, phone and password. The
 * file-upload variants add one multipart part per file next to the JSON part.
 */
package com.lorrilio.httpapi;

import com.lorrilio.data.RequestBody;
import com.lorrilio.data.RequestHeader;
import com.lorrilio.data.RequestInfo;
import com.lorrilio.view.App;
import com.lorrilio.view.utils.FileUtil;
import com.lorrilio.view.utils.Log;
import com.lorrilio.view.utils.MD5;
import com.lorrilio.view.utils.OtherUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class NetBuilder {

    private final String TAG = NetBuilder.class.getSimpleName();
    private Gson mGson = new Gson();

    private NetBuilder() {
    }

    /**
     * A single eagerly created instance, so all callers share one Gson.
     */
    private static NetBuilder ourInstance = new NetBuilder();

    public static NetBuilder getInstance() {
        return ourInstance;
    }

    /** pwd 为密码的MD5摘要 */
    public NetData loginBuilder(String phone, String pwd, NetConst.URL_TARGET target){
        RequestInfo info = new RequestInfo();
        RequestHeader header = new RequestHeader();
        info.body = new RequestBody();
        header.login_phone = phone;
        // The digest is MD5 of timestamp, phone and pwd joined in that order. For example,
        // timestamp "1000", phone "555" and pwd "abc" hash the string "1000555abc". It uses the
        // same timestamp that is serialised in the header.
        header.digest = MD5.getMD5(new StringBuilder(header.timestamp).append(phone).append(pwd).toString());
        header.version = OtherUtils.getVersion();
        header.push_id = App.getInstance().getUuid();
        info.head = header;
        return requestData(target, mGson.toJson(info));
    }

    /**
     * Returns only the signed JSON string, without wrapping it in a multipart entity or NetData.
     */
    public String getNetDataStr(Object request){
        RequestInfo info = new RequestInfo();
        info.body = request;
        preBuilder(info);
        return mGson.toJson(info);

    }

    public NetData getNetData(NetConst.URL_TARGET target){
        RequestInfo info = new RequestInfo();
        preBuilder(info);
        return requestData(target, mGson.toJson(info));

    }

    public NetData getNetData(HashMap<String, File> fileUploads){
        RequestInfo info = new RequestInfo();
        preBuilder(info);
        // Always targets UP_FILE; the body is left for preBuilder to default.
        return requestData(NetConst.URL_TARGET.UP_FILE, mGson.toJson(info), fileUploads);

    }

    public NetData getNetData(NetConst.URL_TARGET target, HashMap<String, String> bodyUploads, HashMap<String, File> fileUploads){
        RequestInfo info = new RequestInfo();
        info.body = bodyUploads;
        preBuilder(info);
        return requestData(target, mGson.toJson(info), fileUploads);

    }

    public NetData getNetData(NetConst.URL_TARGET target, Object request){
        RequestInfo info = new RequestInfo();
        info.body = request;
        preBuilder(info);
        return requestData(target, mGson.toJson(info));
    }

    /**
     * The header is filled and attached only when an account is present. Otherwise head is never
     * assigned, and a null body stays null. Gson leaves null fields out of the JSON by default.
     */
    private void preBuilder(RequestInfo info){
        RequestHeader header = new RequestHeader();
        if(App.getInstance().getAccount() !=null) {
            header.login_phone = App.getInstance().account.phone;
            header.version = OtherUtils.getVersion();
            header.push_id = App.getInstance().getUuid();
            String pwd = App.getInstance().account.pwd; // 存的已是密码的MD5摘要
            if (info.body == null) {
                info.body = new RequestBody();
            }
            // Same formula as in loginBuilder, with the stored digest taking the place of the
            // password.
            header.digest = MD5.getMD5(new StringBuilder(header.timestamp).append(header.login_phone).append(pwd).toString());
            info.head = header;
        }
    }

    /**
     * Puts the JSON in a UTF-8 multipart text field named "info". If the encoding exception
     * occurs, it is only printed, and the entity is returned without that part.
     */
    private NetData requestData(NetConst.URL_TARGET action, String request) {
        Log.d(TAG, "request data:" + request);
        MpartEntity entity = new MpartEntity();
        try {
            entity.addPart("info", new StringBody(request, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new NetData(action, entity);
    }

    private NetData requestData(NetConst.URL_TARGET action, String request, Map<String, File> fileUploads) {
        Log.d(TAG, "request data:" + request);
        MpartEntity entity = new MpartEntity();
        try {
            entity.addPart("info", new StringBody(request, Charset.forName("UTF-8")));
            // Each map key becomes the multipart field name, and the file's MIME type comes from
            // FileUtil. A null map throws a NullPointerException, which is not caught here.
            for (Map.Entry<String, File> entry : fileUploads.entrySet()) {

                File file = entry.getValue();
                String mimeType = FileUtil.getMimeType(file);
                entity.addPart(entry.getKey(), new FileBody(entry.getValue(), mimeType));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new NetData(action, entity);
    }

}
