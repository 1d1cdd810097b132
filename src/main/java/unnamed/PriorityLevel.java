/*
 * Enumerates priority levels; only one constant, DEFAULT, is declared.
 */
package unnamed;

public enum PriorityLevel {
    DEFAULT
}
