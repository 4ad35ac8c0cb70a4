package cn.dranoren.app.tnwy;

/**
 * Utility class for collecting all of the Manifest constants in one place.
 */
public final class Manifest {
    
    public static final class permission {
        /**
         * Custom permission name, formed from the app package plus a permission suffix.
         */
        public static final String JPUSH_MESSAGE = "cn.dranoren.app.tnwy.permission.JPUSH_MESSAGE";
    }
}
