/*
 * Holds the permission name string as a nested constant.
 */
package com.cysazo.mefans;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cysazo.mefans.permission.JPUSH_MESSAGE";
  }
}
