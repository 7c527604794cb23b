/*
 * Contract for sending request data to the server by GET or POST, with optional upload progress,
 * and for fetching raw responses.
 */
package com.lorrilio.httpapi;

import com.lorrilio.imp.ProgressListener;

public interface HttpApi {
    Object getNetData(NetData dat) throws Exception;
    Object postNetData(NetData dat) throws Exception;
    Object postNetData(NetData dat, ProgressListener listener) throws Exception;
    Response downLoadStream(String serverUrl) throws Exception;

}
