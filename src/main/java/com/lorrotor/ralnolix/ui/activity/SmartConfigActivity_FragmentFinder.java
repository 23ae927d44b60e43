/*
 * Registers only ChooseAllDeviceFragment, as id 100, in a pair of HashMaps so the finder can turn
 * the class into its id and back.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.HashMap;
import java.util.Map;

public class SmartConfigActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    /**
     * Both maps must receive the pair, or one direction of lookup would fail.
     */
    public SmartConfigActivity_FragmentFinder() {
        mClassToIdMap.put(ChooseAllDeviceFragment.class, 100);
        mIdToClassMap.put(100, ChooseAllDeviceFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        // Any id but 100 returns null.
        return this.mIdToClassMap.get(Integer.valueOf(id));
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        // ChooseAllDeviceFragment gives 100; every other class, or null, gives -1.
        Integer id = this.mClassToIdMap.get(clazz);
        return id != null ? id.intValue() : -1;
    }
}
