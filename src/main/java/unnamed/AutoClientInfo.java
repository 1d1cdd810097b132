/*
 * A ClientInfo subtype that only carries one androidClientInfo object, never null-checked.
 */
package unnamed;

public final class AutoClientInfo extends ClientInfo {
    public final Object androidClientInfo;

    public AutoClientInfo(Object androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }
}
