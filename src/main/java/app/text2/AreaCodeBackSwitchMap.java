package app.text2;

import com.lorrotor.ralnolix.msg.Action;

/** Case labels for switches over Action, indexed by ordinal. */
public abstract class AreaCodeBackSwitchMap {
    /**
     * Indexed by Action ordinal; AREA_CODE_BACK maps to case 1 and every other slot stays 0.
     */
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        int[] map = new int[Action.values().length];
        // A missing constant raises NoSuchFieldError, which is swallowed and leaves its slot at 0.
        try {
            map[Action.AREA_CODE_BACK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = map;
    }
}
