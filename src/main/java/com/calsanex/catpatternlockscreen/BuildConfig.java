package com.calsanex.catpatternlockscreen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
