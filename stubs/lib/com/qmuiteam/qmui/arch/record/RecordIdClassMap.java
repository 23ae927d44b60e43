// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): the map between recorded
// pages and ids. The app only names the type and looks for a generated "...Impl" of it. Own code
// written from the callers.
package com.qmuiteam.qmui.arch.record;

public interface RecordIdClassMap {
}
