// Stand-in for the unserved jenly zxing-lite library (com.king.zxing): the decode hint sets a
// scanner picks from. Own code written from the callers over zxing core; called members only.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class DecodeFormatManager {
    /** Every 1D and 2D format zxing core reads. */
    public static final Map<DecodeHintType, Object> DEFAULT_HINTS = hints(allFormats());
    /** Bar codes only. */
    public static final Map<DecodeHintType, Object> ONE_DIMENSIONAL_HINTS = hints(oneDimensionalFormats());
    /** QR codes only. */
    public static final Map<DecodeHintType, Object> QR_CODE_HINTS = hints(java.util.Collections.singletonList(BarcodeFormat.QR_CODE));

    private DecodeFormatManager() {
    }

    private static List<BarcodeFormat> oneDimensionalFormats() {
        List<BarcodeFormat> list = new ArrayList<>();
        list.add(BarcodeFormat.CODABAR);
        list.add(BarcodeFormat.CODE_39);
        list.add(BarcodeFormat.CODE_93);
        list.add(BarcodeFormat.CODE_128);
        list.add(BarcodeFormat.EAN_8);
        list.add(BarcodeFormat.EAN_13);
        list.add(BarcodeFormat.ITF);
        list.add(BarcodeFormat.RSS_14);
        list.add(BarcodeFormat.RSS_EXPANDED);
        list.add(BarcodeFormat.UPC_A);
        list.add(BarcodeFormat.UPC_E);
        list.add(BarcodeFormat.UPC_EAN_EXTENSION);
        return list;
    }

    private static List<BarcodeFormat> allFormats() {
        List<BarcodeFormat> list = oneDimensionalFormats();
        list.add(BarcodeFormat.QR_CODE);
        list.add(BarcodeFormat.DATA_MATRIX);
        list.add(BarcodeFormat.AZTEC);
        list.add(BarcodeFormat.PDF_417);
        list.add(BarcodeFormat.MAXICODE);
        return list;
    }

    private static Map<DecodeHintType, Object> hints(Collection<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> map = new EnumMap<>(DecodeHintType.class);
        map.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(formats));
        map.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        map.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return map;
    }
}
