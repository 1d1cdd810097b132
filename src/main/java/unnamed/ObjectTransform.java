/*
 * Declares one function that maps an object to another object.
 */
package unnamed;

public interface ObjectTransform {
    Object apply(Object obj);
}
