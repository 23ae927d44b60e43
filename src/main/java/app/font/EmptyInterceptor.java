/*
 * CancelableCall implementation that adds no members of its own.
 */
package app.font;

public final class EmptyInterceptor implements CancelableCall {}
