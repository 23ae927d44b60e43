// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): what an activity's
// "<Activity>_FragmentFinder" class does, mapping the fragments it may open first to ids and back.
// QMUIFragmentActivity.intentOf and onCreate look the finder up by that name. Own code written from
// the callers.
package com.qmuiteam.qmui.arch.first;

import com.qmuiteam.qmui.arch.QMUIFragment;

public interface FirstFragmentFinder {
    Class<? extends QMUIFragment> getFragmentClassById(int id);

    /**
     * -1 when the class is not registered.
     */
    int getIdByFragmentClass(Class<? extends QMUIFragment> clazz);
}
