// Stand-in for the ad-config service's DaMixggRequestHelper: only holds the config URL the app sets; nothing fetches it.
package com.da.config.service;

public class DaMixggRequestHelper {
    public static String a;
}
