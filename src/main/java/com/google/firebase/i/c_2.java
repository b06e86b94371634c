/*
 * Empty marker interface, kept for SDK use.
 */
package com.google.firebase.i;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface c_2 {}
