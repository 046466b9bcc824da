package com.fenravio.ebikeapp3.constant;

/**
 * Settings of the web services the app asks. No key ships with the app: set KEY to a Google web
 * API key.
 */
public class Constants {
    public static String KEY = "";
}
