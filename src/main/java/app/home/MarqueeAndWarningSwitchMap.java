/*
 * Builds, once per class load, a lookup from warning types to small case numbers. Each write is
 * wrapped in a catch for NoSuchFieldError, so a constant missing at runtime leaves its slot at 0
 * instead of failing class initialization.
 */
package app.home;

import com.lorrotor.ralnolix.bean.WarningHintBean;

/** Maps {@link WarningHintBean.WarningType} ordinals to switch case numbers. */
public abstract class MarqueeAndWarningSwitchMap {
  /**
   * Indexed by ordinal: HIGH_TEMP gives 1 and HIGH_CO2 gives 6. Any type not listed reads as 0.
   */
  public static final int[] SWITCH_MAP;

  static {
    // this table is filled but not kept
    int[] marqueeCases = new int[MarqueeState.values().length];
    try {
      marqueeCases[1] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      MarqueeState mode = MarqueeState.NO_MARQUEE;
      marqueeCases[2] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      MarqueeState mode = MarqueeState.NO_MARQUEE;
      marqueeCases[3] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      MarqueeState mode = MarqueeState.NO_MARQUEE;
      marqueeCases[0] = 4;
    } catch (NoSuchFieldError e) {}
    // Sized to every WarningType constant, so any ordinal is a valid index.
    int[] warningCases = new int[WarningHintBean.WarningType.values().length];
    try {
      warningCases[WarningHintBean.WarningType.HIGH_TEMP.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      warningCases[WarningHintBean.WarningType.LOW_TEMP.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      warningCases[WarningHintBean.WarningType.FREEZE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      warningCases[WarningHintBean.WarningType.HIGH_HUMIDITY.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      warningCases[WarningHintBean.WarningType.LOW_HUMIDITY.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      warningCases[WarningHintBean.WarningType.HIGH_CO2.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    SWITCH_MAP = warningCases;
  }
}
