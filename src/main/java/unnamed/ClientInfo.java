/*
 * An abstract, empty base that client info kinds such as AutoClientInfo extend.
 */
package unnamed;

public abstract class ClientInfo {
}
