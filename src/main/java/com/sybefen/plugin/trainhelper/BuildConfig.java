package com.sybefen.plugin.trainhelper;

public final class BuildConfig {
}
