package com.lorrilio.data;

public class RequestHeader {

    public String login_phone;
    public String timestamp = System.currentTimeMillis()+"";
    public String digest;
    public String encoding = "utf-8";
    public int client_type = 2;
    public String version;
    public String push_id;
    public String app_code = "vanke";

    public RequestHeader() {
    }


}
