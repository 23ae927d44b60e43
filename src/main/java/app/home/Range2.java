/*
 * Mutable pair of int bounds with no check that start is not after end.
 */
package app.home;

public final class Range2 {
  public int start;
  public int end;
}
