/*
 * Lists four prune outcomes: two failure kinds, no match, or pruned.
 */
package unnamed;

public enum PruneResult {
    FAILED,
    PARSE_FAILED,
    NO_MATCH,
    PRUNED
}
