package com.meldanix.pdfbuilder.lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
