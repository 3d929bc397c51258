package lansavo.util;

/** Generic interface definition that declares the required methods for representing hierarchy data with boolean selection state. */
public interface CheckBoxHierarchyData<T extends CheckBoxHierarchyData> extends HierarchyData<T> {

    /** Returns whether this hierarchy data item selected (checked) or not. */
    boolean isEnabled();

    /** Set the state of whether the current data object is selected (checked) or not. */
    void setEnabled(boolean value);
}
