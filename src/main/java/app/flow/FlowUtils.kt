/*
 * Top-level helpers for the flow layer. They hold three named sentinels, a masked write into an
 * array, a wrapper that skips receivers already of an accepted type, a drain of a channel's
 * iterator into a receiver, a first-match search ended by a targeted exception, and a launcher
 * that feeds a state holder from a coroutine. The helpers share no mutable state, and firstOrThrow
 * and launchCollection build fresh holders on each call.
 */
package app.flow

import k.A_2
import carousel.snap.B_2
import Gb.D_2
import D.c_2
import x4.d_2
import k.e_2
import k.f_2
import Ab.o_2
import carousel.snap.q_2
import Gb.w_2
import app.dispatch2.TaggedDelegate
import kotlin.jvm.internal.Ref

@JvmField
val NO_VALUE = Ib.v("NO_VALUE", 0)

@JvmField
val NONE = Ib.v("NONE", 0)

@JvmField
val PENDING = Ib.v("PENDING", 0)

// Writes into the slot selected by masking the index with size - 1.
fun writeSlot(array: Array<Any?>, index: Long, value: Any?) {
    // The mask equals a modulo only when the size is a power of two. For example, size 8 and index
    // 13 give 13 and 7 = 5. The call to toInt() truncates first, so only the low 32 bits of the
    // index count.
    array[index.toInt() and (array.size - 1)] = value
}

/**
 * A receiver that is already B_2 or d_2 is returned as is, so wrapping never nests. Anything else
 * is wrapped once in d_2.
 */
fun e_2.asSafeFlow(): e_2 {
    if (this is B_2) {
        return this
    } else if (this is d_2) {
        return this
    } else {
        return d_2(this)
    }
}

suspend fun f_2.collectAll(channel: Fb.n_2, consume: Boolean) {
    val closeable: Fb.p_2 = channel
    try {
        val iterator = channel.iterator()
        while (iterator.b()) {
            this.a(iterator.c())
        }
    } catch (e: Throwable) {
        // When consume is true, the channel is closed on both paths: with the failure after an
        // exception, or with null after normal completion. When consume is false, the channel
        // stays open for the caller.
        if (consume) {
            Fb.i.b(closeable, e)
        }
        throw e
    }
    if (consume) {
        closeable.a(null)
    }
}

suspend fun e_2.firstOrThrow(predicate: Function2<Any?, Any?, Any?>): Any? {
    // A sentinel separates "nothing found" from a matching element that is itself null.
    val NONE: Any? = Hb.c_2.b
    val result = Ref.ObjectRef<Any?>()
    result.element = NONE
    val collector = c_2(predicate, result)
    try {
        this.n(collector)
    } catch (e: Hb.a_2) {
        // Only the abort raised by this collector ends the search quietly.
        if (e.a !== collector) throw e
    }
    if (result.element === NONE) {
        throw NoSuchElementException("Expected at least one element matching the predicate $predicate")
    }
    return result.element
}

// Launches a coroutine that shares the upstream flow into a state holder seeded with the initial value.
fun launchCollection(upstream: TaggedDelegate, scope: Ib.d_2, started: A_2, initialValue: Float?): q_2 {
    val channelDefault: Fb.e_2 = Fb.e_2.a
    val config = n5.a_2(14, upstream, jb.j_2.a)
    val state = D_2(initialValue)
    val context = config.c as jb.i
    val flow = config.b as e_2
    // Only a started value equal to w_2.a selects mode 1, and every other value selects mode 4.
    val startMode = if (started == w_2.a) 1 else 4
    val block = o_2(started, flow, state, initialValue, null)
    var newContext = Db.v.e(scope.e(), context, true)
    val dispatcher = Db.B_2.a
    // The dispatcher is added only when the merged context differs from it and has no entry under
    // jb.e_2.a.
    if (newContext !== dispatcher) {
        val key = jb.e_2.a
        if (newContext.get(key) == null) {
            newContext = newContext.plus(dispatcher)
        }
    }
    val coroutine: Db.a_2 = if (startMode == 2) {
        Db.b0_2(newContext, block)
    } else {
        Db.g0_2(newContext, true)
    }
    coroutine.Q(startMode, coroutine, block)
    // The state is returned at once and holds initialValue until the launched block writes to it.
    return q_2(state)
}
