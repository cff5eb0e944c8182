/*
 * Exposes permission names as string constants so code can refer to them by field.
 */
package com.dalvitia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalvitia.permission.C2D_MESSAGE";
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
  }
}
