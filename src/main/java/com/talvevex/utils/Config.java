/*
 * Single compile-time constant holding the web service's base address.
 */
package com.talvevex.utils;

public class Config {
    public static final String  BASE_URL = "https://service.example/webservice/";
}
