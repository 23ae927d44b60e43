/*
 * Base runtime exception that carries the fragment behind the failure.
 */
package app.fragment.container

import androidx.fragment.app.Fragment

public abstract class FragmentException(
    public val fragment: Fragment,
    message: String
) : RuntimeException(message)
