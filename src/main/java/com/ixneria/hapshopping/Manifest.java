/*
 * Holds the app's custom permission names as string constants, nested under permission, so code
 * can refer to them without repeating the literals.
 */
package com.ixneria.hapshopping;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ixneria.hapshopping.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.ixneria.hapshopping.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.ixneria.hapshopping.permission.MIPUSH_RECEIVE";
  }
}
