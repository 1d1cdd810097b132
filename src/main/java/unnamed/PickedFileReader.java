/*
 * Copies the whole stream into memory and answers with either the bytes or the single error code.
 */
package unnamed;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads a picked file's bytes off the main thread and hands them to the picker's finish. */
public final class PickedFileReader implements Runnable {
    public final FilePickerBridge picker;
    public final Uri uri;
    public final PickRequest request;

    public PickedFileReader(FilePickerBridge picker, Uri uri, PickRequest request, int kind) {
        this.picker = picker;
        this.uri = uri;
        this.request = request;
    }

    @Override
    public void run() {
        // try-with-resources closes the stream on every path, including failure.
        try (InputStream in = picker.activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            // read returns -1 at the end of the stream; a zero-byte read just loops again.
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            picker.finish(request, out.toByteArray(), null);
        } catch (Exception e) {
            // Any exception, a missing file included, becomes this one code, and finish drops the
            // answer if the request is no longer active.
            picker.finish(request, null, "background_read_failed");
        }
    }
}
