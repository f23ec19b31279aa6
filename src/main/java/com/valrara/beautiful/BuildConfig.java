package com.valrara.beautiful;

/**
 * 构建信息
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
