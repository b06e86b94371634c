/*
 * Implements c_2.c_3 with an a(int) method that does nothing.
 */
package com.google.firebase.k;

import com.google.firebase.c_2;

public final class d_2 implements c_2.c_3 {
    @Override
    public final void a(int i) {
    }
}
