/*
 * Serves "pickFile" by launching ACTION_OPEN_DOCUMENT for any openable file type. The constructor
 * installs onMethodCall as the channel's handler, and the pick's PickRequest stays in
 * activeRequest until finish answers it or clearPending drops it. Reads posted back from the
 * executor reach finish, where the activeRequest check keeps a late or repeated answer from
 * reaching a caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Answers "pickFile" on its channel by opening the system document picker; MainActivity hands the
 * picker's result back. One pick runs at a time, and the chosen file is read on executor.
 */
public final class FilePickerBridge {
    public final Activity activity;
    public final PlatformChannel channel;
    /**
     * One core thread with an unbounded queue runs reads one after another, in the order they are
     * submitted.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    /** Every request code from 27392 up to, but not including, this one was issued by this bridge. */
    public int requestCodeLimit = 27392;
    public PickRequest activeRequest;

    public FilePickerBridge(Activity activity, PlatformChannel channel) {
        this.activity = activity;
        this.channel = channel;
        channel.setHandler(this::onMethodCall);
    }

    public void onMethodCall(ChannelCall call, ResultCallback result) {
        if (!call.method.equals("pickFile")) {
            result.notImplemented();
            return;
        }
        if (activeRequest != null) {
            result.error("already_active", "A file pick is already in progress", null);
            return;
        }
        // The post-increment hands out each code once; for example, the first pick gets 27392 and
        // the next 27393, so a result carrying an older code does not match the current request.
        activeRequest = new PickRequest(requestCodeLimit++, result);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        // activeRequest is set before launching, so a second call made meanwhile gets
        // already_active.
        activity.startActivityForResult(intent, activeRequest.requestCode);
    }

    /** Answers the request on the main thread, once, and only while it is the active one. */
    public void finish(PickRequest request, Object result, String error) {
        activity.runOnUiThread(() -> {
            // A request that was already cleared or replaced is ignored, so each callback is
            // answered at most once.
            if (activeRequest != request) return;
            activeRequest = null;
            if (error == null) {
                request.callback.success(result);
            } else {
                // Only the error code is sent; the message and details are null.
                request.callback.error(error, null, null);
            }
        });
    }

    /** Drops the active request without answering it and cancels its read. */
    public void clearPending() {
        PickRequest request = activeRequest;
        activeRequest = null;
        if (request != null && request.task != null) {
            // cancel(true) interrupts the read if it is running, and any finish that it still
            // posts is dropped because activeRequest is now null.
            request.task.cancel(true);
        }
    }
}
