package com.dalvetia.lib.shanyan.units;

/**
 * Timings of the SDK's network steps.
 */
public class NetworkMgsUtils {
    /** How long the last init took, in milliseconds. */
    public static long INIT_COST_TIME;
}
