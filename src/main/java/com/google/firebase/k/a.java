/*
 * Deprecated empty interface, kept for SDK use.
 */
package com.google.firebase.k;

import com.google.android.gms.common.annotation.KeepForSdk;

@Deprecated
@KeepForSdk
public interface a {}
