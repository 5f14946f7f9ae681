/*
 * Plain record with public fields and no behavior; mTokens starts as an empty map keyed by the
 * Integer token.
 */
package com.taobao.android.sso.internal;

import java.util.HashMap;

/**
 * What PidGetterService knows of one calling process: its pid, its uid and the tokens it reported,
 * each with its expiry time (System.currentTimeMillis() based, in ms).
 */
public class TokenInfo {
    public int mPid;
    public int mUid;
    public HashMap<Integer, Long> mTokens = new HashMap<Integer, Long>();
}
