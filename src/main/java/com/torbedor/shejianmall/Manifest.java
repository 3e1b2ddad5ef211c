/*
 * Declares the custom JPush message permission name as a constant.
 */
package com.torbedor.shejianmall;

/**
 * 权限申明类
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torbedor.shejianmall.permission.JPUSH_MESSAGE";
    }
}
