/*
 * Header fields that are serialised with each request. The timestamp is captured when the object
 * is built, and the digest is computed from it.
 */
package com.lorrilio.data;

import com.lorrilio.view.Cfg;

public class RequestHeader {

    public String login_phone;
    public String timestamp = System.currentTimeMillis()+"";
    public String digest;
    public String encoding = "utf-8";
    public int client_type = Cfg.CLIENT_TYPE;
    public String version;
    public String push_id;
    public String app_code = "vanke";

    public RequestHeader() {
    }


}
