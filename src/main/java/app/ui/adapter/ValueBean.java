/*
 * Value type that pairs an int id and a name with a mutable selected flag, which starts false.
 * Equality, hash code and string form are built from all three fields.
 */
package app.ui.adapter;

import util.DataClassHelpers;

/**
 * A selectable value (int id + display name + selection state).
 */
public final class ValueBean {

    public final int value;
    public final String name;
    public boolean selected;


    public ValueBean(int value, String name)
    {
        this.value = value;
        this.name = name;
        this.selected = false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ValueBean) {
                ValueBean other = (ValueBean) o;
                // Because selected takes part in equality, toggling it changes equals and
                // hashCode, so an instance should not be changed while it sits in a hash-based
                // collection. This line also throws NullPointerException when this.name is null.
                return this.value == other.value && this.name.equals(other.name) && this.selected == other.selected;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.value);
        // The value hash is multiplied by 31 and then combined with name. The Boolean hash of
        // selected is added last.
        hash = DataClassHelpers.hashCombine(hash * 31, 31, this.name);
        return hash + Boolean.hashCode(this.selected);
    }

    @Override
    public final String toString() {
        // The label printed for selected is isSelect, which differs from the field name.
        StringBuilder builder = DataClassHelpers.buildToString("ValueBean(value=", this.value, ", name=", this.name, ", isSelect=");
        builder.append(this.selected);
        builder.append(")");
        return builder.toString();
    }
}
