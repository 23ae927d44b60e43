// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): where the latest visited page
// would be kept. Own code written from the callers, which only create it with a context and
// never read or write a record through it.
package com.qmuiteam.qmui.arch.record;

import android.content.Context;

public class DefaultLatestVisitStorage {

    public DefaultLatestVisitStorage(Context context) {
    }
}
