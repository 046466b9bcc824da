/*
 * Checks a permission in two stages: first Context.checkPermission, then
 * AppOpsManagerCompat.noteProxyOp for a package. The second stage runs only if the first did not
 * deny and the permission maps to an app op. checkPermission runs this for the calling process,
 * while checkPermissionForPackage lets a caller name another pid, uid and package.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;

/**
 * Checks a permission and, where it maps to an app op, that op for the package.
 * Returns -2 when the permission is granted but the app op is not allowed.
 */
public final class PermissionHelper {

    public static int checkPermission(Context context, String permission) {
        return checkPermissionForPackage(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

    public static int checkPermissionForPackage(Context context, String permission, int pid, int uid, String packageName) {
        // Only an explicit PERMISSION_DENIED stops here; any other result goes on to the app-op
        // check.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        } else {
            String opName = AppOpsManagerCompat.permissionToOp(permission);
            if (opName == null) {
                return PackageManager.PERMISSION_GRANTED;
            } else {
                // Without a package name, the first package listed for the uid is used, and a uid
                // with no packages is denied.
                if (packageName == null) {
                    String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
                    if (packageNames == null || packageNames.length <= 0) {
                        return PackageManager.PERMISSION_DENIED;
                    }
                    packageName = packageNames[0];
                }

                return AppOpsManagerCompat.noteProxyOp(context, opName, packageName) != AppOpsManager.MODE_ALLOWED ? PermissionChecker.PERMISSION_DENIED_APP_OP : PackageManager.PERMISSION_GRANTED;
            }
        }
    }
}
