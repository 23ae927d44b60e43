package com.lorrotor.ralnolix.bean

// Orders weather station modules by their address.
class SubDeviceModuleComparator : Comparator<ModuleBean> {
    override fun compare(o1: ModuleBean, o2: ModuleBean): Int {
        // Ascending by addr; compareValues places a null before any non-null value.
        return compareValues(o1.addr, o2.addr)
    }

}
