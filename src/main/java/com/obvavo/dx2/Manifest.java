/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.obvavo.dx2;

public final class Manifest {

  /**
   * Referenced as Manifest.permission.C2D_MESSAGE; the name is package-qualified.
   */
  public static final class permission {
	  public final static String C2D_MESSAGE = "com.obvavo.dx2.permission.C2D_MESSAGE";
  }
  
}
