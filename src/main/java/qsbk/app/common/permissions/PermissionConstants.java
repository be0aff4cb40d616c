/*
 * Lists the dangerous permissions of each permission group as arrays to pass to a runtime
 * permission request, so that a single request covers a whole group.
 */
package qsbk.app.common.permissions;

import android.Manifest;

/**
 * Dangerous permissions by group, as the system asks for them together.
 */
public final class PermissionConstants {

    /**
     * Each array holds the manifest names of one group; the private constructors keep both classes
     * from being instantiated.
     */
    public static final class Group {
        public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS};
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
        public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }

    private PermissionConstants() {
    }
}
