package app.ui.adapter;

import com.lorrotor.ralnolix.bean.Country;

/**
 * Wrapper around a [Country] entry.
 */
public final class CountryItem {

    public final Country country;

    public CountryItem(Country country) {
        this.country = country;
    }

    /** Returns 1 when the country has a non-empty code, else 0. */
    public final int hasCode() {
        CharSequence code = country.getCode();
        // The inner value is 0 for a non-empty code and 1 otherwise, and XOR with 1 flips it. For
        // example, "FR" gives 0 ^ 1 = 1.
        return (code != null && code.length() != 0 ? 0 : 1) ^ 1;
    }
}
