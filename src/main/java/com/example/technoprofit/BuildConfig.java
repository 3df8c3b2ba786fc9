package com.example.technoprofit;

/**
 * Автоматически сгенерированный класс с константами сборки.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "app.tpinvesting";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1";
    
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
}
