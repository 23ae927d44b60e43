/*
 * Maps CountryListFragment to id 100 and RetrieveFragment to 101 in both directions, using two
 * HashMaps filled once in the constructor.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment;
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.HashMap;
import java.util.Map;

public class RetrieveActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    /**
     * Both maps get the same pairs so that each lookup undoes the other.
     */
    public RetrieveActivity_FragmentFinder() {
        mClassToIdMap.put(CountryListFragment.class, 100);
        mIdToClassMap.put(100, CountryListFragment.class);
        mClassToIdMap.put(RetrieveFragment.class, 101);
        mIdToClassMap.put(101, RetrieveFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        // An id other than 100 or 101 yields null, not an exception.
        return this.mIdToClassMap.get(Integer.valueOf(id));
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        // A class not registered here, including a subclass of either fragment, yields -1;
        // RetrieveFragment yields 101.
        Integer id = this.mClassToIdMap.get(clazz);
        return id != null ? id.intValue() : -1;
    }
}
