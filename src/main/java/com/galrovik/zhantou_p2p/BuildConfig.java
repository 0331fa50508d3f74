package com.galrovik.zhantou_p2p;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
