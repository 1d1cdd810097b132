/*
 * Exercises the updater channel of MainActivity against Robolectric's package manager. Before each
 * test, the installed package is signed with one certificate. A fake APK is written to the path
 * the updater hands out, and the package manager reports it as a newer version from the same
 * signer. A matching update description carrying size, code, hash, package and name is built. Each
 * test then changes one piece and checks the answer, with call running the installer's background
 * work to completion.
 */
package dev.alvotia.alvotia_matters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.UpdateInstaller;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private static final String PACKAGE = "dev.alvotia.alvotia_matters";
    private final byte[] apk = "update apk".getBytes(StandardCharsets.UTF_8);
    private MainActivity activity;
    private UpdateInstaller installer;
    private ShadowPackageManager packages;
    private PackageInfo archive = new PackageInfo();
    private Map<String, Object> update = new HashMap<>();

    private static SigningInfo signedBy(String certificate) {
        SigningInfo signing = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[]{new Signature(certificate)});
        return signing;
    }

    @Before
    public void downloadAnUpdate() throws Exception {
        // FileProvider keeps its roots across tests, while each test gets a cache folder of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        installer = (UpdateInstaller) activity.installerHolder.get();
        packages = shadowOf(activity.getPackageManager());
        packages.getInternalMutablePackageInfo(PACKAGE).signingInfo = signedBy("0a0b");
        // The updater chooses the file path; writing there makes verification read exactly these
        // bytes.
        String path = (String) Reply.call(activity, "updater", "updateFile", null).value;
        Files.write(new File(path).toPath(), apk);
        archive.packageName = PACKAGE;
        archive.versionName = "1.1.0";
        archive.setLongVersionCode(2);
        archive.signingInfo = signedBy("0a0b");
        packages.setPackageArchiveInfo(path, archive);
        StringBuilder sha256 = new StringBuilder();
        // The digest is written as lowercase two-digit hex, the form the update map carries.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) sha256.append(String.format("%02x", b));
        update.put("size", (long) apk.length);
        update.put("code", 2L);
        update.put("sha256", sha256.toString());
        update.put("package", PACKAGE);
        update.put("name", "1.1.0");
        // With install permission granted by default, installUpdate goes straight to the system
        // installer unless a test revokes it.
        packages.setCanRequestPackageInstalls(true);
    }

    /** Calls the updater and waits for its task on the installer's executor and the main thread. */
    private Reply call(String method) throws Exception {
        Reply reply = Reply.call(activity, "updater", method, update);
        // The no-op task's get blocks until the executor reaches it. Idling the main looper then
        // runs anything posted back to it, so the reply is filled in before the test reads it.
        installer.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Test
    public void installedVersionAnswersTheManifestVersion() throws Exception {
        Map version = (Map) call("installedVersion").value;
        assertEquals("1.0.0", version.get("name"));
        // The installed version reads 1.0.0 with code 1, so the prepared archive with code 2
        // counts as newer.
        assertEquals(1L, version.get("code"));
    }

    @Test
    public void verifyUpdateAcceptsTheRightApkOnly() throws Exception {
        Reply verified = call("verifyUpdate");
        assertEquals("success", verified.kind);
        assertNull(verified.value);
        update.put("sha256", "00");
        // A hash that does not match the written bytes fails verification with this error message.
        assertEquals("Failed requirement.", call("verifyUpdate").message);
        update.remove("size");
        // A missing size field is reported by name instead.
        assertEquals("Missing size", call("verifyUpdate").message);
    }

    @Test
    public void verifyUpdateRefusesAnOlderVersionOrAnotherSigner() throws Exception {
        archive.setLongVersionCode(1);
        update.put("code", 1L);
        // A code equal to the installed one, here 1, is refused with UPDATE_INVALID.
        assertEquals("UPDATE_INVALID", call("verifyUpdate").code);
        archive.setLongVersionCode(2);
        update.put("code", 2L);
        archive.signingInfo = signedBy("0c0d");
        assertEquals("Failed requirement.", call("verifyUpdate").message);
        // A failed verification leaves no install marked in progress.
        assertFalse(installer.installInProgress);
    }

    @Test
    public void aBusyInstallKeepsItsFile() throws Exception {
        installer.installInProgress = true;
        // While an install is marked in progress, handing out the file and verifying are refused
        // with UPDATE_BUSY, and discarding leaves the file in place.
        assertEquals("UPDATE_BUSY", call("updateFile").code);
        assertEquals("UPDATE_BUSY", call("verifyUpdate").code);
        call("discardUpdate");
        assertTrue(installer.getUpdateApkFile().exists());
        installer.installInProgress = false;
        assertEquals("success", call("discardUpdate").kind);
        // Once the flag is cleared, the same discard deletes the file.
        assertFalse(installer.getUpdateApkFile().exists());
    }

    @Test
    public void installUpdateOpensTheInstallerOnTheFileProviderUri() throws Exception {
        Reply installed = call("installUpdate");
        assertEquals(Boolean.TRUE, installed.value);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The installer is opened on a content URI under the FileProvider authority rather than on
        // the raw file path.
        assertEquals("content://dev.alvotia.alvotia_matters.updates/updates/update.apk", opened.getDataString());
    }

    @Test
    public void installUpdateAsksForThePermissionFirst() throws Exception {
        packages.setCanRequestPackageInstalls(false);
        Reply refused = call("installUpdate");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Without install permission, the updater first opens a screen for a result with this
        // request code and leaves the reply unanswered.
        assertEquals(4701, settings.requestCode);
        assertNull(refused.kind);
        activity.onActivityResult(4701, 0, null);
        // The result code is 0 both times; the answer follows whether permission is granted when
        // the result arrives, false here and true below.
        assertEquals(Boolean.FALSE, refused.value);

        Reply granted = call("installUpdate");
        // Permission is granted only after the call, while that screen is open, so the answer has
        // to wait for onActivityResult.
        packages.setCanRequestPackageInstalls(true);
        activity.onActivityResult(4701, 0, null);
        // The answer comes after onActivityResult, so the executor and main looper are drained
        // again, as call does, before reading the reply.
        installer.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, granted.value);
    }
}
