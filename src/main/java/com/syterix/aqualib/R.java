package com.syterix.aqualib;

public final class R {
  private R() {}
}
