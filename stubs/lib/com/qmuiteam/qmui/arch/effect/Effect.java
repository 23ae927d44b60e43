// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): the base of the messages that
// fragments hand one another. Own code written from the callers, which only extend it.
package com.qmuiteam.qmui.arch.effect;

public abstract class Effect {
}
