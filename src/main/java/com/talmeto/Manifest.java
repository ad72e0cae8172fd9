package com.talmeto;

/**
 * Permission string is namespaced by the application id com.talmeto.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.talmeto.permission.C2D_MESSAGE";
  }
}
