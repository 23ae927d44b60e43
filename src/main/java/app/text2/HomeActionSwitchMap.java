/*
 * Maps Action ordinals to case numbers 1 through 9 so that a switch over Action can branch on
 * small integers; any action not listed keeps 0 and falls to the switch's default branch.
 */
package app.text2;

import com.lorrotor.ralnolix.msg.Action;

/** Case labels for switches over Action, indexed by ordinal. */
public abstract class HomeActionSwitchMap {
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        // Sized to the number of Action constants, so every ordinal is a valid index.
        int[] map = new int[Action.values().length];
        // Each entry has its own try, so an Action constant missing at runtime raises
        // NoSuchFieldError that leaves only that entry at 0 while the rest are still filled.
        try {
            map[Action.SHOW_HOME_LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BROADCAST_PUSH_INIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.HOME_INVITE_TIP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.HOME_UNREAD_FEEDBACK_TIP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.SYNC_UNREAD_FEEDBACK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.HOME_CHANGE_PUSH.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.OPEN_INVITE_FRAGMENT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.SWITCH_HOME_FRAGMENT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.UPDATE_HOME_LIST.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // Assigned after all entries are filled; the map field below is initialized after this
        // block in textual order, so it refers to this same array.
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = map;
    }

    /** The same table under the name its Kotlin readers use. */
    public static final int[] map = $SwitchMap$com$lorrotor$ralnolix$msg$Action;
}
