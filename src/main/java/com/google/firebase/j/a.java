/*
 * Generic interface with one get method that returns a T.
 */
package com.google.firebase.j;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface a<T> {
  @KeepForSdk
  T get();
}
