package com.nordaza.phrasal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application ID, not this class's package name.
     */
    public static final String C2D_MESSAGE="com.nordaza.versal.permission.C2D_MESSAGE";
  }
}
