package com.telriro.app;

/**
 * Автосгенерированный класс. НЕ РЕДАКТИРОВАТЬ ВРУЧНУЮ!
 * 
 * Этот класс содержит константы сборки, которые генерируются
 * автоматически при компиляции Gradle.
 */
public final class BuildConfig {

    /** Application ID (= package name) — com.telriro.app */
    public static final String APPLICATION_ID = "com.telriro.app";

    /** Тип сборки: "debug" или "release" */
    public static final String BUILD_TYPE = "release";

    /** Версия приложения (versionName) */
    public static final String VERSION_NAME = "1.0.3";

    /** Код версии (versionCode) */
    public static final int VERSION_CODE = 4;

    /** Флаг debug-сборки */
    public static final boolean DEBUG = false;
}
