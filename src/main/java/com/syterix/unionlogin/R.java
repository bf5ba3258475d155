package com.syterix.unionlogin;

public final class R {
    private R() {
    }
}
