package com.telriro.app;

/**
 * Автосгенерированный класс R.java.
 * 
 * Содержит числовые ID ресурсов приложения
 * (res/values, res/drawable, res/mipmap, res/xml, res/raw).
 */
public final class R {
    private R() {} // Утилитарный класс, конструктор запрещён

    /** ID строковых ресурсов */
    public static final class string {
        private string() {}
        /** Название приложения */
        public static int app_name = 2131623967;
        /** URL приложения */
        public static int app_url = 2131623968;
        /** URL разработки (dev) */
        public static int app_dev_url = 2131623966;
        /** Заголовок экрана офлайн-режима */
        public static int offline_title = 2131624056;
        /** Описание при отсутствии подключения */
        public static int offline_desc = 2131624055;
        /** Подсказка "нажмите ещё раз для выхода" */
        public static int press_back_again_to_exit = 2131624057;
        /** Сообщение о необходимости доступа к камере */
        public static int camera_permission_required = 2131623977;
        /** Сообщение, если Telegram не найден */
        public static int telegram_not_found = 2131624069;
        /** Кнопка "Повторить" */
        public static int btn_retry = 2131623969;
        /** Заголовок диалога выбора файла */
        public static int file_chooser_title = 2131623983;
        /** Сообщение "нет подходящего UPI приложения" */
        public static int no_upi_app_found = 2131624053;
    }

    /** ID стилей темы */
    public static final class style {
        private style() {}
        /** Основная тема TelriRo */
        public static int Theme_TelriRo = 2131689742;
    }

    /** ID цветов */
    public static final class color {
        private color() {}
        /** Основной цвет бренда */
        public static int brand_primary = 2131034149;
        /** Акцентный цвет */
        public static int brand_accent = 2131034145;
        /** Фон приложения */
        public static int brand_background = 2131034146;
        /** Цвет поверхности */
        public static int brand_surface = 2131034152;
        /** Альтернативный цвет поверхности */
        public static int brand_surface_variant = 2131034153;
        /** Основной текст */
        public static int brand_text_primary = 2131034154;
        /** Вторичный текст */
        public static int brand_text_secondary = 2131034155;
        /** Цвет успеха */
        public static int brand_success = 2131034151;
        /** Цвет ошибок */
        public static int brand_error = 2131034148;
        /** Цвет границы */
        public static int brand_border = 2131034147;
        /** Тёмный вариант primary */
        public static int brand_primary_dark = 2131034150;
        /** Цвет предупреждений */
        public static int brand_warning = 2131034156;
    }

    /** ID drawable-ресурсов */
    public static final class drawable {
        private drawable() {}
        /** Логотип приложения */
        public static int app_logo = 2131165264;
        /** Фон иконки лаунчера */
        public static int ic_launcher_background = 2131165279;
    }

    /** ID mipmap-ресурсов (иконки лаунчера) */
    public static final class mipmap {
        private mipmap() {}
        /** Иконка лаунчера */
        public static int ic_launcher = 2131492864;
        /** Foreground adaptive icon */
        public static int ic_launcher_foreground = 2131492865;
        /** Круглая иконка лаунчера */
        public static int ic_launcher_round = 2131492866;
    }

    /** ID ресурсов из папки res/xml */
    public static final class xml {
        private xml() {}
        /** Правила резервного копирования */
        public static int backup_rules = 2131820544;
        /** Правила извлечения данных */
        public static int data_extraction_rules = 2131820545;
        /** Пути к файлам для FileProvider */
        public static int file_paths = 2131820546;
    }

    /** ID сырых ресурсов из res/raw/ */
    public static final class raw {
        private raw() {}
        /** Анимация splash screen */
        public static int splash_animation = 2131558400;
    }
}
