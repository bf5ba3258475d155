package com.syterix.wfestif;

public final class R
{
    private R(){}
}
