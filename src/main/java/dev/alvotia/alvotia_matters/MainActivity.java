/*
 * Hosts the app's native side. configureChannels opens four named channels (quick actions and
 * widgets, audio status, updater, file picker) and keeps any quick action from the launch intent
 * until the quick channel's launchAction takes it. onNewIntent stores newer quick actions and also
 * pushes them over the quick channel as "activate". onActivityResult routes file picker request
 * codes to the picker bridge and all other codes to the superclass and the update installer.
 * playCompletionSound plays the focus completion sound only when ringer, volume, notification
 * permission, do-not-disturb and the focus channel all allow it. onDestroy detaches the handlers,
 * releases the player and fails any pending install callback.
 */
package dev.alvotia.alvotia_matters;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.talralin.flutterlocalnotifications.MattersFocusNotifications;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.CompletionSoundErrorListener;
import unnamed.CompletionSoundListener;
import unnamed.EmptyMapValue;
import unnamed.EqualityHelper;
import unnamed.FilePickerBridge;
import unnamed.HostActivity;
import unnamed.InstallTask;
import unnamed.InstallerFactory;
import unnamed.KeyValue;
import unnamed.LazyValue;
import unnamed.MapBuilder;
import unnamed.NotificationsCompat;
import unnamed.PickRequest;
import unnamed.PickedFileReader;
import unnamed.PlatformChannel;
import unnamed.QuickCardHelper;
import unnamed.ResultCallback;
import unnamed.UpdateInstaller;

public final class MainActivity extends HostActivity {

    /**
     * Set to 0 in the static block; a notification stream volume equal to it counts as silent.
     */
    public static final int silentVolume;
    /**
     * Holds at most one player; releaseMediaPlayer frees it before each new sound and on destroy.
     */
    public MediaPlayer completionPlayer;
    public PlatformChannel methodChannel;
    public FilePickerBridge filePicker;
    /**
     * onActivityResult, onDestroy and handleInstallerCall all reach the update installer through
     * get() on this holder.
     */
    public final LazyValue installerHolder;
    /**
     * True when the most recent quick action's "action" value is "task_complete".
     */
    public boolean taskCompleteLaunch;
    /**
     * Kept until the quick channel's launchAction reads it and resets it to null.
     */
    public Map lastIntentExtras;

    public MainActivity() {
        this.installerHolder = new LazyValue(new InstallerFactory(this));
    }

    /**
     * The engine's configure step: opens the quick, audio, updater and file picker channels, then
     * keeps a launch intent's quick action for "launchAction".
     */
    @Override
    protected final void configureChannels() {
        // Kept in a field because onNewIntent sends "activate" over it and onDestroy detaches its
        // handler.
        this.methodChannel = new PlatformChannel(this, "dev.alvotia.matters/quick");
        this.methodChannel.setHandler((call, result) -> handleQuickCall(this, call, result));
        new PlatformChannel(this, "dev.alvotia.matters/audio").setHandler((call, result) -> handleAudioStatusCall(this, call, result));
        new PlatformChannel(this, "dev.alvotia.matters/updater").setHandler((call, result) -> handleInstallerCall(this, call, result));
        this.filePicker = new FilePickerBridge(this, new PlatformChannel(this, "dev.alvotia.matters/file_picker"));
        // At configure time the quick action is only stored, not sent; the other side pulls it
        // with launchAction.
        Map quickAction = QuickCardHelper.extractQuickAction(this.getIntent());
        if (quickAction != null) {
            this.taskCompleteLaunch = EqualityHelper.areEqual(quickAction.get("action"), "task_complete");
            this.lastIntentExtras = quickAction;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        FilePickerBridge picker = this.filePicker;
        // Request codes from 27392 up to the picker's limit belong to the file picker.
        if (picker != null && requestCode >= 27392 && requestCode < picker.requestCodeLimit) {
            // Only the active request with this exact code is handled; any other in-range code is
            // still swallowed by the outer return and never reaches super.
            PickRequest request = (PickRequest)picker.activeRequest;
            if (request != null && request.requestCode == requestCode) {
                Uri multiUri;
                if (data == null) multiUri = null; else multiUri = data.getData();
                // A multi-item selection fails the request. A single
                // clip item supplies the uri when getData() is null.
                if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
                    // Two clip items fail with "background_read_failed"; one clip item supplies
                    // the uri when getData() returned null.
                    if (data.getClipData().getItemCount() != 1) {
                        picker.finish(request, null, "background_read_failed");
                        return;
                    } else {
                        if (multiUri == null) multiUri = data.getClipData().getItemAt(0).getUri();
                    }
                }
                if (resultCode == RESULT_OK && multiUri != null) {
                    try {
                        // The file is read on the picker's executor and the future is kept on the
                        // request; the executor rejects work when it is shut down or saturated,
                        // which finishes the request as "background_busy".
                        request.task = ((ThreadPoolExecutor)picker.executor).submit(new PickedFileReader(picker, multiUri, request, 0));
                    } catch (RejectedExecutionException e) {
                        picker.finish(request, null, "background_busy");
                        return;
                    }
                } else {
                    // A cancelled pick, or a result without a uri, finishes the request with
                    // neither a value nor an error.
                    picker.finish(request, null, null);
                    return;
                }
            }
            return;
        }
        // Codes outside the picker range go to super first, then to the installer's install
        // permission handling.
        super.onActivityResult(requestCode, resultCode, data);
        ((UpdateInstaller)this.installerHolder.get()).onInstallPermissionResult(requestCode);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer one.
        this.setIntent(intent);
        // Touches QuickCardWidget so its static state is initialised.
        boolean quickCardsEnabled = QuickCardWidget.enabled;
        Map quickAction = QuickCardHelper.extractQuickAction(intent);
        if (quickAction != null) {
            this.taskCompleteLaunch = EqualityHelper.areEqual(quickAction.get("action"), "task_complete");
            this.lastIntentExtras = quickAction;
            PlatformChannel channel = this.methodChannel;
            if (channel != null) {
                // Sent only while the quick channel exists, between configureChannels and
                // onDestroy; the action also stays in lastIntentExtras for launchAction.
                channel.invoke("activate", quickAction, new ChannelResult(this, quickAction));
            }
        }
    }

    @Override
    public final void onDestroy() {
        FilePickerBridge picker = this.filePicker;
        if (picker != null) {
            // Picker teardown clears pending requests, then shutdownNow interrupts running
            // readers, and finally the channel handler is detached.
            picker.clearPending();
            ((ThreadPoolExecutor)picker.executor).shutdownNow();
            ((PlatformChannel)picker.channel).setHandler(null);
        }
        this.filePicker = null;
        this.releaseMediaPlayer();
        PlatformChannel channel = this.methodChannel;
        if (channel != null) {
            channel.setHandler(null);
        }
        this.methodChannel = null;
        // Pending install state is failed with ACTIVITY_CLOSED, so the waiting caller still gets a
        // reply, and then cleared before the executor shuts down.
        UpdateInstaller installerInst = (UpdateInstaller)this.installerHolder.get();
        installerInst.cancelled = true;
        ResultCallback callback = installerInst.pendingCallback;
        if (callback != null) {
            callback.error("ACTIVITY_CLOSED", "Installation interrupted; please retry", null);
        }
        installerInst.pendingCallback = null;
        installerInst.pendingParams = null;
        installerInst.executor.shutdown();
        super.onDestroy();
    }

    public final void playCompletionSound() throws IOException {
        // Freeing any earlier player first keeps at most one completion sound playing.
        this.releaseMediaPlayer();
        Object audioService = this.getSystemService("audio");
        AudioManager audioManagerSvc = (AudioManager)audioService;
        Object objNotif = this.getSystemService("notification");
        NotificationManager notifMgr = (NotificationManager)objNotif;
        // The sound is skipped silently if the ringer is not normal, notification volume is zero
        // or muted, notifications are disabled, or any interruption filter other than ALL is
        // active.
        if (
            audioManagerSvc.getRingerMode() != AudioManager.RINGER_MODE_NORMAL
            || audioManagerSvc.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == silentVolume
            || audioManagerSvc.isStreamMute(AudioManager.STREAM_NOTIFICATION)
            || !new NotificationsCompat(this).manager.areNotificationsEnabled()
            || notifMgr.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL
        ) return;
        NotificationChannel channelNotif = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelNotif = notifMgr.getNotificationChannel("focus_completion_v1");
        }
        // On API 26+, a channel with no sound or importance below IMPORTANCE_DEFAULT
        // suppresses playback. A missing channel falls back to the bundled sound.
        if (channelNotif != null && (channelNotif.getSound() == null || channelNotif.getImportance() < NotificationManager.IMPORTANCE_DEFAULT)) {
            return;
        }
        Uri soundUri = null;
        if (channelNotif != null) {
            soundUri = channelNotif.getSound();
        }
        if (soundUri == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("android.resource://");
            sb.append(this.getPackageName());
            sb.append("/raw/focus_complete");
            soundUri = Uri.parse(sb.toString());
        }
        // Stored before setup so the catch block's releaseMediaPlayer can free a half-configured
        // player.
        this.completionPlayer = new MediaPlayer();
        try {
            MediaPlayer mp = this.completionPlayer;
            AudioAttributes attrsStream = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            mp.setAudioAttributes(attrsStream);
            mp.setDataSource(this, soundUri);
            CompletionSoundListener onCompListener = new CompletionSoundListener(this);
            mp.setOnCompletionListener(onCompListener);
            mp.setOnErrorListener(new CompletionSoundErrorListener(this));
            // prepare blocks the calling thread until the source is ready; start then begins
            // playback.
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            this.releaseMediaPlayer();
            // After the release, the exception is rethrown and propagates out of handleQuickCall.
            throw e;
        }
    }

    /**
     * With no player it only nulls the field, so repeated calls are harmless.
     */
    public final void releaseMediaPlayer() {
        MediaPlayer mpFocus = this.completionPlayer;
        if (mpFocus != null) {
            mpFocus.release();
        }
        this.completionPlayer = null;
    }

    /**
     * Answers the quick channel. "launchAction" hands the kept quick action over once.
     */
    public static void handleQuickCall(MainActivity activity, ChannelCall call, ResultCallback result) throws Exception {
        switch (call.method) {
            case "launchAction":
                // Read-and-clear: a second launchAction returns null until a new quick action
                // arrives.
                Map extras = activity.lastIntentExtras;
                activity.lastIntentExtras = null;
                result.success(extras);
                return;

            case "updateQuickCards":
                // The snapshot string is saved with apply, an asynchronous write; an absent
                // argument stores null.
                activity.getSharedPreferences("matters_quick_card", MODE_PRIVATE).edit()
                        .putString("snapshot", (String) call.argument("snapshot")).apply();
                Object enabled = call.argument("enabled");
                if (enabled != null) {
                    // A non-Boolean "enabled" argument throws ClassCastException here.
                    QuickCardWidget.enabled = (Boolean) enabled;
                }
                QuickCardHelper.updateAllWidgets(activity);
                result.success(null);
                return;

            case "requestPinWidget":
                result.success(QuickCardHelper.requestPinWidget(activity, (String) call.argument("kind")));
                return;

            case "playCompletionSound":
                activity.playCompletionSound();
                result.success(null);
                return;

            case "completeScheduledFocus":
                // "id" must be a Number and is truncated with intValue; a missing id throws
                // NullPointerException.
                MattersFocusNotifications.completeScheduledFocus(activity, (String) call.argument("sessionId"), ((Number) call.argument("id")).intValue());
                result.success(null);
                return;

            default:
                result.notImplemented();
        }
    }

    /**
     * getStatus answers with three values; if any system call throws, it answers with an empty map
     * instead of an error.
     */
    public static void handleAudioStatusCall(MainActivity activity, ChannelCall methodCall, ResultCallback channelResult) {
        String methodName = methodCall.method;
        if (methodName.equals("getStatus")) {
            try {
                Object audioObj = activity.getSystemService("audio");
                AudioManager audioMgr = (AudioManager)audioObj;
                int currentVol = audioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                int ringMode = audioMgr.getRingerMode();
                boolean isSilent = true;
                // Both silent and vibrate ringer modes count as silent.
                if (ringMode != AudioManager.RINGER_MODE_SILENT && audioMgr.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
                    isSilent = false;
                }
                boolean isMuted = audioMgr.isStreamMute(AudioManager.STREAM_NOTIFICATION);
                Object notifObj = activity.getSystemService("notification");
                NotificationManager notifMgr = (NotificationManager)notifObj;
                NotificationChannel remindChannel = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    remindChannel = notifMgr.getNotificationChannel("planned_reminders_v1");
                }
                Boolean dndValue;
                try {
                    int filter = notifMgr.getCurrentInterruptionFilter();
                    // Interruption filters map as follows: ALL gives false, PRIORITY, NONE and
                    // ALARMS give true, and any other value, including a SecurityException, gives
                    // null.
                    if (filter == NotificationManager.INTERRUPTION_FILTER_ALL) {
                        dndValue = false;
                    } else if (filter == NotificationManager.INTERRUPTION_FILTER_PRIORITY || filter == NotificationManager.INTERRUPTION_FILTER_NONE
                            || filter == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                        dndValue = true;
                    } else {
                        dndValue = null;
                    }
                } catch (SecurityException ignored) {
                    dndValue = null;
                }
                // Muted is true if the stream is muted, the volume is 0, or the ringer is silent
                // or vibrate; vibrate mode at volume 5 still reports true.
                KeyValue pairMute = new KeyValue("notificationStreamMuted", isMuted || currentVol == 0 || isSilent);
                KeyValue pairDnd = new KeyValue("doNotDisturb", dndValue);
                Boolean soundResult = null;
                // Null when the reminder channel is missing, which always happens below API 26;
                // true needs at least IMPORTANCE_DEFAULT and a non-null sound.
                if (remindChannel != null) {
                    soundResult = remindChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && remindChannel.getSound() != null;
                }
                Map resultMap = MapBuilder.mapOf(new KeyValue[]{pairMute, pairDnd, new KeyValue("reminderChannelSoundEnabled", soundResult)});
                channelResult.success(resultMap);
                return;
            } catch (Exception ignored) {
                channelResult.success(EmptyMapValue.INSTANCE);
                return;
            }
        } else {
            channelResult.notImplemented();
        }
    }

    public static void handleInstallerCall(MainActivity activity, ChannelCall call, ResultCallback channelResult) throws PackageManager.NameNotFoundException, IOException {
        // Every updater call resolves the installer first, including unknown methods.
        UpdateInstaller installerInstanceInner = (UpdateInstaller)activity.installerHolder.get();
        switch (call.method) {
            case "installedVersion":
                PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                Long verCode;
                // API 28+ reads the long version code, older versions widen the int versionCode,
                // and a null versionName becomes "".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    verCode = packInfo.getLongVersionCode();
                } else {
                    verCode = (long) packInfo.versionCode;
                }
                String verName = packInfo.versionName;
                String safeName = "";
                if (verName != null) {
                    safeName = verName;
                }
                KeyValue kvName = new KeyValue("name", safeName);
                KeyValue kvCode = new KeyValue("code", verCode);
                Map resultMapInst = MapBuilder.mapOf(new KeyValue[]{kvName, kvCode});
                channelResult.success(resultMapInst);
                return;

            case "updateFile":
                // Busy means an install is running or a callback is still pending.
                if (installerInstanceInner.installInProgress || installerInstanceInner.pendingCallback != null) {
                    channelResult.error("UPDATE_BUSY", "Installation is already in progress", null);
                    return;
                }
                File parentUpdate = installerInstanceInner.getUpdateApkFile().getParentFile();
                // Creates the parent directory, then returns the canonical path of the update
                // file.
                parentUpdate.mkdirs();
                channelResult.success(installerInstanceInner.getUpdateApkFile().getCanonicalPath());
                return;

            case "discardUpdate":
                // While busy the file is kept, but the call still reports success.
                if (!installerInstanceInner.installInProgress && installerInstanceInner.pendingCallback == null) {
                    installerInstanceInner.getUpdateApkFile().delete();
                }
                channelResult.success(null);
                return;

            case "verifyUpdate":
            case "installUpdate":
                if (installerInstanceInner.installInProgress || installerInstanceInner.pendingCallback != null) {
                    channelResult.error("UPDATE_BUSY", "Installation is already in progress", null);
                    return;
                }
                // verifyUpdate and installUpdate share InstallTask; its boolean is true only for
                // installUpdate.
                boolean shouldInstall = call.method.equals("installUpdate");
                // Set before queueing, so a second verify or install that arrives meanwhile gets
                // UPDATE_BUSY.
                installerInstanceInner.installInProgress = true;
                InstallTask taskRunnable = new InstallTask(installerInstanceInner, call, channelResult, shouldInstall);
                // The result is answered by the queued task, not by this handler.
                installerInstanceInner.executor.execute(taskRunnable);
                return;

            default:
                channelResult.notImplemented();
        }
    }

    static {
        silentVolume = 0;
    }
}
