package com.melretra.honda.db;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
