package cn.dalribex.yu2le301;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name constant generated from the application manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.videogo.permission.C2D_MESSAGE";
    }
}
