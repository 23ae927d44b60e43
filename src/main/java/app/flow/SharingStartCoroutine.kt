package app.flow

import k.A_2
import k.f_2
import Gb.v

// Emits START while there are subscribers; otherwise STOP, then after an unbounded delay STOP_AND_RESET_REPLAY_CACHE.
suspend fun f_2.startSharingCoroutine(
    started: A_2,
    subscriptionCount: Int
) {
    if (subscriptionCount > 0) {
        this.a(v.START)
    } else {
        // A zero delay comes before STOP. The reset waits Long.MAX_VALUE, so in effect it never
        // follows.
        Db.v.c(0L)
        this.a(v.STOP)
        Db.v.c(Long.MAX_VALUE)
        this.a(v.STOP_AND_RESET_REPLAY_CACHE)
    }
}
