// Stand-in for the ad-config service's DaMixggRequestHelper: holds the config URL the app sets (the ad module's Transport requests it).
package com.da.config.service;

public class DaMixggRequestHelper {
    public static String a;
}
