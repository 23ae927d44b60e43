/*
 * Maps each fragment class DeviceActivity can open first to a fixed integer id, and back again. It
 * uses two HashMaps that are filled once in the constructor and only read afterwards. The two
 * lookup methods are inverses: getIdByFragmentClass turns a class into its id, and
 * getFragmentClassById turns that id back into the same class.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment;
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4Fragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment;
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.HashMap;
import java.util.Map;

public class DeviceActivity_FragmentFinder implements FirstFragmentFinder {
    /**
     * Keyed by exact Class objects, so a subclass of a listed fragment finds no entry; this map
     * must stay the exact inverse of mIdToClassMap.
     */
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    /**
     * Registers 20 fragments with ids 100 to 119 in listing order, each with one put into each map
     * using the same id. Adding a fragment needs both puts and an unused id. Reusing an id would
     * replace the class in mIdToClassMap while the older class still maps to that id, so the two
     * lookups would disagree.
     */
    public DeviceActivity_FragmentFinder() {
        // 100 is the lowest id handed out and no entry uses -1, so -1 stays free as the not-found
        // result.
        mClassToIdMap.put(GatewayFragment.class, 100);
        mIdToClassMap.put(100, GatewayFragment.class);
        mClassToIdMap.put(HWS388WRF_V7Fragment.class, 101);
        mIdToClassMap.put(101, HWS388WRF_V7Fragment.class);
        mClassToIdMap.put(HWS019WRF_V2Fragment.class, 102);
        mIdToClassMap.put(102, HWS019WRF_V2Fragment.class);
        mClassToIdMap.put(HWG004WRFFragment.class, 103);
        mIdToClassMap.put(103, HWG004WRFFragment.class);
        mClassToIdMap.put(ControllerFragment.class, 104);
        mIdToClassMap.put(104, ControllerFragment.class);
        mClassToIdMap.put(SensorFragment.class, 105);
        mIdToClassMap.put(105, SensorFragment.class);
        mClassToIdMap.put(HCC018FRFFragment.class, 106);
        mIdToClassMap.put(106, HCC018FRFFragment.class);
        mClassToIdMap.put(HCS003FRFFragment.class, 107);
        mIdToClassMap.put(107, HCS003FRFFragment.class);
        mClassToIdMap.put(HCS999FRFFragment.class, 108);
        mIdToClassMap.put(108, HCS999FRFFragment.class);
        mClassToIdMap.put(HCS999FRF_PFragment.class, 109);
        mIdToClassMap.put(109, HCS999FRF_PFragment.class);
        mClassToIdMap.put(HCS0528ARFFragment.class, 110);
        mIdToClassMap.put(110, HCS0528ARFFragment.class);
        mClassToIdMap.put(HCS008FRFFragment.class, 111);
        mIdToClassMap.put(111, HCS008FRFFragment.class);
        mClassToIdMap.put(HCS666FRF_XFragment.class, 112);
        mIdToClassMap.put(112, HCS666FRF_XFragment.class);
        mClassToIdMap.put(TELROVEXFragment.class, 113);
        mIdToClassMap.put(113, TELROVEXFragment.class);
        mClassToIdMap.put(TimerFragment.class, 114);
        mIdToClassMap.put(114, TimerFragment.class);
        mClassToIdMap.put(SecondSensorFragment.class, 115);
        mIdToClassMap.put(115, SecondSensorFragment.class);
        mClassToIdMap.put(TiCoreControllerFragment.class, 116);
        mIdToClassMap.put(116, TiCoreControllerFragment.class);
        mClassToIdMap.put(HCS0530THOFragment.class, 117);
        mIdToClassMap.put(117, HCS0530THOFragment.class);
        mClassToIdMap.put(HTV113FRF_V4Fragment.class, 118);
        mIdToClassMap.put(118, HTV113FRF_V4Fragment.class);
        mClassToIdMap.put(HIS019WRF_V3Fragment.class, 119);
        mIdToClassMap.put(119, HIS019WRF_V3Fragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        // HashMap.get yields null for any id outside 100 to 119, so callers must handle a null
        // class; for example, 105 gives SensorFragment and 120 gives null.
        return this.mIdToClassMap.get(Integer.valueOf(id));
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> clazz) {
        // Returns -1 for a class with no entry, such as an unregistered fragment or a null
        // argument; SensorFragment gives 105.
        Integer id = this.mClassToIdMap.get(clazz);
        return id != null ? id.intValue() : -1;
    }
}
