package lansavo.util;

import javafx.collections.ObservableList;

/** Generic interface definition that declares the required methods for representing hierarchy data. */
public interface HierarchyData<T extends HierarchyData> {

    /** Returns the child items of this hierarchy data item. */
    ObservableList<T> getChildren();
}
