/*
 * Sends a NetData request through the instance's Caller, reads the reply body as a string, and
 * passes it with the original NetData to the shared parser, whose result is returned. POST sends
 * the NetData's request object as the body. GET appends that object to the URL instead.
 */
package com.lorrilio.httpapi;

import com.lorrilio.imp.ProgressListener;
import com.lorrilio.parser.NetDataParser;
import com.lorrilio.view.utils.Log;

public class HttpApiImp implements HttpApi {
    public static String Host = "";
    /**
     * The current value of Host is handed to the Caller each time an instance is created.
     */
    Caller caller = new Caller(Host);


    @Override
    public Object postNetData(NetData dat) throws Exception {
        return postNetData(dat, null);
    }

    @Override
    public NetData postNetData(NetData dat, ProgressListener listener) throws Exception {
        Response response = caller.post(NetConst.getUrl(dat.getAction()), dat.requestObject(), listener);
        String result = response.connServerForResult();
        Log.e("result", result);
        return NetDataParser.getDef().parser(dat, result);
    }

    @Override
    public NetData getNetData(NetData dat) throws Exception {
        // The request object's string form is appended directly to the action URL, with no
        // separator added.
        String url = NetConst.getUrl(dat.getAction()) + dat.requestObject();
        Response response = caller.get(url);
        String result = response.connServerForResult();
        return NetDataParser.getDef().parser(dat, result);
    }

    @Override
    public Response downLoadStream(String serverUrl) throws Exception {
        return caller.get(serverUrl);
    }
}
