/*
 * Adds no behaviour of its own; it only passes the string to the d_2 constructor.
 */
package com.google.firebase.token.impl;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.d_2;

@KeepForSdk
public class a extends d_2 {

  @KeepForSdk
  public a(String s) {
    super(s);
  }
}
