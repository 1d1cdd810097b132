/*
 * Encodes a client info record as two fields: a client type that is always ANDROID_FIREBASE, then
 * the nested Android client info read from the record, which must be an AutoClientInfo.
 */
package unnamed;

import java.io.IOException;

public final class AndroidClientInfoEncoder implements FieldEncoder {
    public static final AndroidClientInfoEncoder INSTANCE = new AndroidClientInfoEncoder();
    public static final FieldKey clientTypeKey = FieldKey.of("clientType");
    public static final FieldKey androidClientInfoKey = FieldKey.of("androidClientInfo");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ClientInfo clientInfo = (ClientInfo) obj;
        EncoderOutput output = (EncoderOutput) obj2;
        ClientType clientType = ClientType.ANDROID_FIREBASE;
        AutoClientInfo autoClientInfo = (AutoClientInfo) clientInfo;
        // getClass throws NullPointerException for a null record before any field is written.
        autoClientInfo.getClass();
        output.add(clientTypeKey, clientType);
        output.add(androidClientInfoKey, autoClientInfo.androidClientInfo);
    }
}
