/*
 * Single-method test that decides whether one given line of text matches.
 */
package app.util3;

public interface StringMatcher {
    boolean matches(String line);
}
