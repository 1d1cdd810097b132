/*
 * An enum holding a single constant, and no other client types.
 */
package unnamed;

public enum ClientType {
    ANDROID_FIREBASE
}
