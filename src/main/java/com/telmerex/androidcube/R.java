package com.telmerex.androidcube;

public final class R {
}
