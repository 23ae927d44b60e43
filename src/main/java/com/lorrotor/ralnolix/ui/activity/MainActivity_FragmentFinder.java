/*
 * Two-way lookup between CreateHomeFragment, MainFragment and SpMainFragment and the ids 100 to
 * 102. The maps are filled once in the constructor and read by the two finder methods.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMainFragment;
import com.lorrotor.ralnolix.ui.fragment.MainFragment;
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.HashMap;
import java.util.Map;

public class MainActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    /**
     * Each class is put into both maps with one id so the lookups stay inverses. Ids restart at
     * 100 as in the other finders, so an id only has meaning within its own finder.
     */
    public MainActivity_FragmentFinder() {
        mClassToIdMap.put(CreateHomeFragment.class, 100);
        mIdToClassMap.put(100, CreateHomeFragment.class);
        mClassToIdMap.put(MainFragment.class, 101);
        mIdToClassMap.put(101, MainFragment.class);
        mClassToIdMap.put(SpMainFragment.class, 102);
        mIdToClassMap.put(102, SpMainFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        return this.mIdToClassMap.get(Integer.valueOf(id));
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        Integer id = this.mClassToIdMap.get(clazz);
        return id != null ? id.intValue() : -1;
    }
}
