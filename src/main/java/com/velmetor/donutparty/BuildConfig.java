package com.velmetor.donutparty;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
