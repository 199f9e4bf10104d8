package com.cyderen.app;

public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name, prefixed with the app package name.
     */
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.cyderen.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
