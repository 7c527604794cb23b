/*
 * Holds a server result code and message. One code means success, any other code means failure,
 * and three codes mean the user must log in again.
 */
package com.lorrilio.data;

public class ErrorBean {

    public int code = -1;
    public String msg;

    public boolean isSuccess() {
        return code == 100000;
    }

    public boolean isFailed() {
        return code != 100000;
    }

    public boolean isNeedToLogin() {
        return code == 9990006 || code == 9990007 || code == 9990005;
    }

    public boolean isPwdError(){
        return code == 9990007;
    }


}
