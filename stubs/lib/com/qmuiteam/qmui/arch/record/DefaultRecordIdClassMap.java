// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): the RecordIdClassMap used when
// no generated one exists. Own code written from the callers, which only create it.
package com.qmuiteam.qmui.arch.record;

public class DefaultRecordIdClassMap implements RecordIdClassMap {
}
