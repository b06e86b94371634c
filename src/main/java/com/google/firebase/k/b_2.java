/*
 * Immutable-by-use holder of one token string. Two instances are equal when their tokens are
 * equal, including both being null, and the hash comes from the same token. toString labels the
 * value "token".
 */
package com.google.firebase.k;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;

@KeepForSdk
public class b_2 {
  private String a;

  @KeepForSdk
  public b_2(String token) {
    this.a = token;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof b_2)) {
      return false;
    } else {
      b_2 other = (b_2) o;
      return Objects.equal(this.a, other.a);
    }
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(a);
  }

  @Override
  public String toString() {
    Objects.ToStringHelper helper = Objects.toStringHelper(this);
    helper.add("token", a);
    return helper.toString();
  }
}
