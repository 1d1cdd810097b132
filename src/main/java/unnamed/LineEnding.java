/*
 * Lists the three line-ending styles: carriage return, both together, and line feed.
 */
package unnamed;

public enum LineEnding {
    CR,
    CRLF,
    LF
}
