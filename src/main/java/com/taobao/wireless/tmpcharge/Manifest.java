/*
 * String names of a custom permission group and three custom permissions, held in nested classes
 * so code can refer to them as constants.
 */
package com.taobao.wireless.tmpcharge;

public final class Manifest { 
    public static final class permission_group { 
        public static final String ACCOUNT = "com.taobao.permission-group.ACCOUNT"; 
    } 
    public static final class permission { 
        public static final String DEVICE_STATE = "com.ut.permission.DEVICE_STATE"; 
        public static final String UPDATE_CREDENTIALS = "com.taobao.permission.UPDATE_CREDENTIALS"; 
        public static final String USE_CREDENTIALS = "com.taobao.permission.USE_CREDENTIALS"; 
    } 
}
