package com.example.mls.mdspaipan.Util;

/**
 * One request signature from LoginHelper.nextRecord: the code it signs and the sign itself.
 */
public class AuthCode {
    public long code = 0;
    public String sign = "";
}
