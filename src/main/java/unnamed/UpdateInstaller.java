/*
 * Checks a downloaded update APK in the cache folder and hands it to the Android package
 * installer. verifyDownloadedApk compares the file with the size, SHA-256, package, version and
 * name passed in the call and with the installed app's signing certificates. launchInstall then
 * opens the installer through a FileProvider URI. On Android 8 and later without install
 * permission, it stores the callback and parameters and opens the unknown-sources settings screen
 * instead. onInstallPermissionResult picks those values up when request 4701 comes back and queues
 * an InstallTask on the single-thread executor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpdateInstaller {
    public final Activity activity;
    /**
     * volatile, so a value written on one thread is seen by launchInstall running on another
     * thread, such as the executor thread.
     */
    public volatile boolean cancelled;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set just before an InstallTask is queued and cleared on entry to launchInstall.
     */
    public boolean installInProgress = false;
    /**
     * Hold the request that is waiting on the install-permission screen; both are cleared once
     * that screen returns or fails to open.
     */
    public ResultCallback pendingCallback;
    public ChannelCall pendingParams;

    public UpdateInstaller(Activity activity) {
        this.activity = activity;
    }

    public static void launchInstall(final UpdateInstaller updateInstaller, final ChannelCall params, final ResultCallback callback, final boolean ready) {
        // Cleared first, so every exit path, including errors, leaves no install marked as
        // running.
        updateInstaller.installInProgress = false;
        // A cancelled installer or a destroyed activity cannot start the installer, so the caller
        // is told to retry.
        if (updateInstaller.cancelled || updateInstaller.activity.isDestroyed()) {
            callback.error("ACTIVITY_CLOSED", "Update interrupted; please retry", null);
            return;
        }
        // When not ready, the call completes with a null result and no installer is shown.
        if (!ready) {
            callback.success(null);
            return;
        }
        final Activity activity = updateInstaller.activity;
        // canRequestPackageInstalls exists from API 26; older releases skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            // Remember the request so it can continue once the user returns from the settings screen
            updateInstaller.pendingCallback = callback;
            updateInstaller.pendingParams = params;
            try {
                // Request code 4701 must match the one onInstallPermissionResult accepts.
                activity.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())), 4701);
                return;
            } catch (Exception e) {
                // If the settings screen cannot open, the stored request is dropped so a later
                // result cannot resume it.
                updateInstaller.pendingCallback = null;
                updateInstaller.pendingParams = null;
                callback.error("INSTALL_PERMISSION", "Unable to open installation permission settings", null);
                return;
            }
        }
        try {
            // getUriForFile throws if no provider with this authority covers the file, and the
            // catch below turns that into INSTALLER_UNAVAILABLE.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".updates", updateInstaller.getUpdateApkFile());
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI without its own access to
            // this app's cache.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // TRUE means the installer screen was opened, not that the install finished.
            callback.success(Boolean.TRUE);
        } catch (Exception e) {
            callback.error("INSTALLER_UNAVAILABLE", "Unable to open the Android installer", null);
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of each signer certificate as a set; from API 28 it reads
     * the current signers from signingInfo, before that the legacy signatures array. Missing
     * signer data gives the empty set, which verifyDownloadedApk counts as a failure for the
     * installed app.
     */
    public static Set signatureDigests(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] apkContentsSigners;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            apkContentsSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
        } else {
            apkContentsSigners = packageInfo.signatures;
        }
        if (apkContentsSigners != null) {
            ArrayList arrayList = new ArrayList(apkContentsSigners.length);
            int length = apkContentsSigners.length;
            int i = 0;
            while (i < length) {
                // A fresh digest is taken for each signer; each 32-byte hash becomes 64 hex
                // characters.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(apkContentsSigners[i].toByteArray());
                StringBuilder sb = new StringBuilder();
                sb.append("");
                int length2 = digest.length;
                int i2 = 0;
                for (int i3 = 0; i3 < length2; i3++) {
                    byte b = digest[i3];
                    i2++;
                    if (i2 > 1) {
                        sb.append("");
                    }
                    // %02x pads each byte to two lowercase digits, so byte 10 becomes 0a and byte
                    // -1 becomes ff.
                    sb.append(String.format("%02x", b));
                }
                sb.append("");
                arrayList.add(sb.toString());
                i++;
            }
            return Lists.toSet(arrayList);
        }
        return Sets.EMPTY;
    }

    /**
     * Resumes an install that waited on the unknown-sources settings screen; results for other
     * request codes are ignored.
     */
    public final void onInstallPermissionResult(int i) {
        if (i != 4701) {
            return;
        }
        final ResultCallback callback = this.pendingCallback;
        final ChannelCall params = this.pendingParams;
        // Stored values are cleared before any check, so a repeated result cannot replay the same
        // request.
        this.pendingCallback = null;
        this.pendingParams = null;
        if (callback == null || params == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Activity activity = this.activity;
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                // Permission still missing after the user returns is reported as FALSE rather than
                // as an error.
                callback.success(Boolean.FALSE);
                return;
            }
        }
        this.installInProgress = true;
        // ready is true here because launchInstall returns before storing a request that is not
        // ready.
        this.executor.execute(new InstallTask(this, params, callback, true));
    }

    /**
     * Returns normally only when every check passes; each missing argument or failed check hands a
     * message to Checks and returns. The checks run in order: size, version code and digest
     * present; size in range and equal to the file length; SHA-256 matches; package names match
     * this app; version code equals the given code and is higher than the installed one; version
     * name matches; signer sets are equal and not empty.
     */
    public final void verifyDownloadedApk(ChannelCall params) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        Number number = (Number) params.argument("size");
        if (number != null) {
            long longValue = number.longValue();
            Number number2 = (Number) params.argument("code");
            if (number2 != null) {
                long longValue2 = number2.longValue();
                String str = (String) params.argument("sha256");
                if (str != null) {
                    // Size must be from 1 to 314572800 bytes, so a zero or oversized value fails
                    // before any hashing.
                    if (1 <= longValue && longValue < 314572801 && getUpdateApkFile().isFile() && getUpdateApkFile().length() == longValue) {
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                        FileInputStream fileInputStream = new FileInputStream(getUpdateApkFile());
                        try {
                            // Streams the file in 64 KiB blocks, so a large APK is hashed without
                            // loading it whole.
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = fileInputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                } else {
                                    messageDigest.update(buffer, 0, read);
                                }
                            }
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                Closeables.closeFinally(fileInputStream, th);
                            }
                        }
                        fileInputStream.close();
                        byte[] digest = messageDigest.digest();
                        StringBuilder sb = new StringBuilder();
                        sb.append("");
                        int length = digest.length;
                        int i = 0;
                        for (int i2 = 0; i2 < length; i2++) {
                            byte b = digest[i2];
                            i++;
                            if (i > 1) {
                                sb.append("");
                            }
                            sb.append(String.format("%02x", b));
                        }
                        sb.append("");
                        // The given sha256 must be lowercase hex to match, since the computed text
                        // uses %02x.
                        if (sb.toString().equals(str)) {
                            PackageInfo packageInfo = readPackageInfo(getUpdateApkFile().getCanonicalPath());
                            // null makes readPackageInfo return the installed app rather than an
                            // archive.
                            PackageInfo packageInfo2 = readPackageInfo(null);
                            Object packageName = params.argument("package");
                            Activity activity = this.activity;
                            // Both the requested package and the APK's own package must equal this
                            // app's package name.
                            if (!EqualityHelper.areEqual(packageName, activity.getPackageName()) || !EqualityHelper.areEqual(packageInfo.packageName, activity.getPackageName())) {
                                Checks.failRequirement("Failed requirement.");
                                return;
                            }
                            int i3 = Build.VERSION.SDK_INT;
                            // Example: installed code 41, with given code 42 and APK code 42,
                            // passes; an APK code of 41 or a given code of 41 fails. From API 28
                            // the long version code is used.
                            if ((i3 >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode) != longValue2 || longValue2 <= (i3 >= Build.VERSION_CODES.P ? packageInfo2.getLongVersionCode() : packageInfo2.versionCode)) {
                                Checks.failRequirement("Failed requirement.");
                                return;
                            }
                            if (!EqualityHelper.areEqual(packageInfo.versionName, params.argument("name"))) {
                                Checks.failRequirement("Failed requirement.");
                                return;
                            }
                            Set installedDigests = signatureDigests(packageInfo2);
                            // An empty installed set also fails, so an app with no readable
                            // signers never accepts an update.
                            if (!installedDigests.isEmpty() && signatureDigests(packageInfo).equals(installedDigests)) {
                                return;
                            }
                            Checks.failRequirement("Failed requirement.");
                            return;
                        }
                        Checks.failRequirement("Failed requirement.");
                        return;
                    }
                    Checks.failRequirement("Failed requirement.");
                    return;
                }
                Checks.failWith("Missing digest");
                return;
            }
            Checks.failWith("Missing version");
            return;
        }
        Checks.failWith("Missing size");
    }

    /**
     * Builds a new File on each call, always cacheDir/updates/update.apk; nothing is created on
     * disk here.
     */
    public final File getUpdateApkFile() {
        return new File(this.activity.getCacheDir(), "updates/update.apk");
    }

    /**
     * From API 28 it asks for signing certificates and before that for legacy signatures, matching
     * what signatureDigests reads.
     */
    public final PackageInfo readPackageInfo(String str) throws PackageManager.NameNotFoundException {
        int i = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        Context context = this.activity;
        if (str == null) {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), i);
            return packageInfo;
        }
        // getPackageArchiveInfo returns null for a file it cannot parse as an APK.
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(str, i);
        if (packageArchiveInfo == null) {
            Checks.failWith("Invalid APK");
        }
        return packageArchiveInfo;
    }
}
