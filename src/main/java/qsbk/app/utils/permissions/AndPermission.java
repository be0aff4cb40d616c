/*
 * Offers a fluent builder for runtime permissions, package installs and overlay checks. with()
 * reduces the host to an Activity and returns an Option; runtime(), install() or overlay() pick a
 * request whose callbacks are set before start(). For runtime permissions, start either answers at
 * once or adds a RequestFragment that holds the request in a field. On the system result, the
 * fragment removes itself and calls deliver, which fires at most one of the two callbacks.
 */
package qsbk.app.utils.permissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.utils.permissions.option.ActivityOption;
import qsbk.app.utils.permissions.option.Option;

/**
 * Runtime permission requests from an activity or fragment. The system dialog is asked for by a
 * view-less fragment added to the host activity, which hands the answer to the request's actions.
 */
public final class AndPermission {

    /**
     * A FragmentActivity also matches the Activity overload; both wrap the activity the same way.
     */
    public static Option with(FragmentActivity activity) {
        return new HostOption(activity);
    }

    public static Option with(Activity activity) {
        return new HostOption(activity);
    }

    /**
     * A fragment is reduced to its activity, so the request fragment is added to the activity and
     * not as a child; a detached fragment makes HostOption throw.
     */
    public static Option with(Fragment fragment) {
        return new HostOption(fragment.getActivity());
    }

    public static Option with(android.app.Fragment fragment) {
        return new HostOption(fragment.getActivity());
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so the answer is true; an empty
        // list also gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A content uri for a file of the app's own (shared through the app's FileProvider). */
    public static Uri getFileUri(Context context, File file) {
        // Before API 24 a plain file uri is used. From then on, the app's FileProvider with
        // authority packageName + ".fileprovider" must cover the file, or getUriForFile throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static final class HostOption implements ActivityOption {
        private final Activity mActivity;

        HostOption(Activity activity) {
            // Rejects a null host at once instead of failing later inside a request.
            if (activity == null) {
                throw new IllegalArgumentException("the fragment is not attached to an activity");
            }
            mActivity = activity;
        }

        @Override
        public RuntimeOption runtime() {
            return new RuntimeOption(mActivity);
        }

        @Override
        public InstallRequest install() {
            return new InstallRequest(mActivity);
        }

        @Override
        public OverlayRequest overlay() {
            return new OverlayRequest(mActivity);
        }
    }

    public static final class RuntimeOption {
        private final Activity mActivity;

        RuntimeOption(Activity activity) {
            mActivity = activity;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(mActivity, permissions);
        }

        public Setting setting() {
            return new Setting(mActivity);
        }
    }

    public static final class PermissionRequest {
        private final Activity mActivity;
        private final String[] mPermissions;
        private Action<List<String>> mGranted;
        private Action<List<String>> mDenied;

        PermissionRequest(Activity activity, String[] permissions) {
            mActivity = activity;
            mPermissions = permissions;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            mGranted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            mDenied = denied;
            return this;
        }

        public void start() {
            // When all are already granted, and always below API 23, deliver runs synchronously
            // with null results, so onGranted fires before start returns.
            if (hasPermissions(mActivity, mPermissions)) {
                deliver(mPermissions, null);
                return;
            }
            FragmentManager fm = mActivity.getFragmentManager();
            RequestFragment fragment = new RequestFragment();
            // The request is passed in a plain field, not in the arguments; only the permission
            // names go into the Bundle.
            fragment.mRequest = this;
            Bundle args = new Bundle();
            args.putStringArray(RequestFragment.KEY_PERMISSIONS, mPermissions);
            fragment.setArguments(args);
            // Added without a view through the platform FragmentManager, with state loss allowed
            // so start may be called after onSaveInstanceState.
            fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
        }

        void deliver(String[] permissions, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // With null results, each permission's current state is read. Otherwise grants
                // match by index, and a missing result counts as denied.
                boolean ok = results == null
                        ? ContextCompat.checkSelfPermission(mActivity, permissions[i]) == PackageManager.PERMISSION_GRANTED
                        : i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
                (ok ? granted : denied).add(permissions[i]);
            }
            // Only one callback fires: onGranted with the full list when nothing was denied,
            // otherwise onDenied with just the denied names. Example: CAMERA and RECORD_AUDIO
            // answered [GRANTED, DENIED] call onDenied([RECORD_AUDIO]), and the granted name is
            // dropped.
            if (denied.isEmpty()) {
                if (mGranted != null) {
                    mGranted.onAction(granted);
                }
            } else if (mDenied != null) {
                mDenied.onAction(denied);
            }
        }
    }

    /** Asks the system for the permissions once, then removes itself. */
    public static class RequestFragment extends android.app.Fragment {
        static final String TAG = "qsbk.app.utils.permissions.RequestFragment";
        static final String KEY_PERMISSIONS = "permissions";
        private static final int REQUEST_CODE = 0x5151;

        PermissionRequest mRequest;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mRequest == null) {
                // recreated by the system without its request: nothing to answer
                remove();
                return;
            }
            // Asks only on a fresh creation, using the names that start stored in the arguments;
            // Fragment.requestPermissions exists only from API 23.
            if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(getArguments().getStringArray(KEY_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for other request codes are ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            PermissionRequest request = mRequest;
            // Clearing the field first makes a repeated callback a no-op, and the fragment is
            // removed before the user callbacks run.
            mRequest = null;
            remove();
            if (request != null) {
                // An interrupted request reports empty arrays; the stored names are then used with
                // null results, so deliver rechecks each permission's actual state.
                request.deliver(permissions.length > 0 ? permissions : getArguments().getStringArray(KEY_PERMISSIONS),
                        permissions.length > 0 ? grantResults : null);
            }
        }

        private void remove() {
            // getFragmentManager is null once the fragment is detached; the removal also allows
            // state loss, so it works after the host has saved its state.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /** Opens this app's page in the system settings. */
    public static final class Setting {
        private final Activity mActivity;

        Setting(Activity activity) {
            mActivity = activity;
        }

        public void start(int requestCode) {
            // Opens this package's details page, where the user can grant permissions by hand; the
            // result returns to the activity's onActivityResult with requestCode.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", mActivity.getPackageName(), null));
            try {
                mActivity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                // A device without that screen gets the general settings screen, with the same
                // request code.
                mActivity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
            }
        }
    }

    /** Opens the system installer for an apk file, when the app may install packages. */
    public static final class InstallRequest {
        private final Activity mActivity;
        private File mFile;
        private Action<File> mGranted;
        private Action<File> mDenied;

        InstallRequest(Activity activity) {
            mActivity = activity;
        }

        public InstallRequest file(File file) {
            mFile = file;
            return this;
        }

        public InstallRequest onGranted(Action<File> granted) {
            mGranted = granted;
            return this;
        }

        public InstallRequest onDenied(Action<File> denied) {
            mDenied = denied;
            return this;
        }

        public void start() {
            // From API 26 the user must allow this app to install packages; before that no check
            // is made.
            boolean allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || mActivity.getPackageManager().canRequestPackageInstalls();
            if (!allowed) {
                if (mDenied != null) {
                    // Without that right, onDenied gets the file and no installer is opened.
                    mDenied.onAction(mFile);
                }
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getFileUri(mActivity, mFile), "application/vnd.android.package-archive");
            // The read grant lets the installer open the content uri; NEW_TASK starts it in its
            // own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
            if (mGranted != null) {
                // onGranted fires right after the installer is launched, not when the installation
                // finishes.
                mGranted.onAction(mFile);
            }
        }
    }

    /** Whether the app may draw over other apps. */
    public static final class OverlayRequest {
        private final Activity mActivity;
        private Action<Void> mGranted;
        private Action<Void> mDenied;

        OverlayRequest(Activity activity) {
            mActivity = activity;
        }

        public OverlayRequest onGranted(Action<Void> granted) {
            mGranted = granted;
            return this;
        }

        public OverlayRequest onDenied(Action<Void> denied) {
            mDenied = denied;
            return this;
        }

        public void start() {
            // Only checks the state and opens nothing to request it: below API 23 drawing over
            // other apps is allowed. Both callbacks receive null.
            boolean allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mActivity);
            Action<Void> action = allowed ? mGranted : mDenied;
            if (action != null) {
                action.onAction(null);
            }
        }
    }

    private AndPermission() {
    }
}
