package com.syterix.tifplayer;

public final class R {
    private R() {
    }
}
