package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;

/**
 * Generic interface for the combo box component.
 *
 * @param <T> type of the selected value
 */
public interface AsqComboBoxParentControl<T> extends AsqValueSelectControl<T>, WeakContainer {

    void setFormatter(StringFormatter<T> formatter);

    /**
     * Kept apart from setFormatter so the list content can format items differently from the shown
     * value.
     */
    void setContentFormatter(StringFormatter<T> contentFormatter);

    void setPageSize(int pageSize);

}
