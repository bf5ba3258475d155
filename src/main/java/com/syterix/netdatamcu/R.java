package com.syterix.netdatamcu;

public final class R {
    private R() {
    }
}
