/*
 * Registers a b_2 subscriber for a class type, either directly or with an Executor that runs its
 * callbacks.
 */
package com.google.firebase.i;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.Executor;

@KeepForSdk
public interface d_2 {

  @KeepForSdk
  <T> void a(Class<T> type, b_2<? super T> subscriber);

  @KeepForSdk
  <T> void b(Class<T> type, Executor executor, b_2<? super T> subscriber);
}
