package cn.priderex.authsdk.util;

/**
 * Address of the identity-check server; the property "priderex.baseUrl" points it elsewhere (the
 * local stand-in in runs and tests).
 */
public class SDKConfig {
    public static String BASE_URL = System.getProperty("priderex.baseUrl", "https://auth.priderex.example");
}
