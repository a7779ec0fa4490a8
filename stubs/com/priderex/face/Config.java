// Stand-in for the PrideRex face-verification SDK's settings (com.priderex.face.Config).
package com.priderex.face;

public class Config {
    public static String appName;
}
