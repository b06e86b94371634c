/*
 * Generic single-method callback interface over type T, kept for SDK use.
 */
package com.google.firebase.i;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface b_2<T> {
  @KeepForSdk
  void a(a<T> event);
}
