/*
 * Two-way lookup pairing PrivacyAndAgreementFragment with id 100 and FaqFragment with 101. It is
 * built once in the constructor and only read by the finder methods.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import com.lorrotor.ralnolix.ui.fragment.FaqFragment;
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.HashMap;
import java.util.Map;

public class WebActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    /**
     * Each pair goes into both maps with the same id to keep them inverse.
     */
    public WebActivity_FragmentFinder() {
        mClassToIdMap.put(PrivacyAndAgreementFragment.class, 100);
        mIdToClassMap.put(100, PrivacyAndAgreementFragment.class);
        mClassToIdMap.put(FaqFragment.class, 101);
        mIdToClassMap.put(101, FaqFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        // Ids other than 100 and 101 map to null.
        return this.mIdToClassMap.get(Integer.valueOf(id));
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        // Unregistered classes map to -1, which no entry uses; FaqFragment maps to 101.
        Integer id = this.mClassToIdMap.get(clazz);
        return id != null ? id.intValue() : -1;
    }
}
