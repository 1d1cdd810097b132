/*
 * One pick, with its request code and callback fixed.
 */
package unnamed;

import java.util.concurrent.Future;

public final class PickRequest {
    public final int requestCode;
    public final ResultCallback callback;
    /**
     * null until it is assigned; clearPending cancels it when present.
     */
    public Future<?> task;

    public PickRequest(int requestCode, ResultCallback callback) {
        this.requestCode = requestCode;
        this.callback = callback;
    }
}
