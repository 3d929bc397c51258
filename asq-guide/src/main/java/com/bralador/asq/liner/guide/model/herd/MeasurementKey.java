/*
 * Identifies one cell of the herd grid by row and column, with an optional parameter id attached.
 * Equality and hashing use only the row and column, so keys for the same cell match whatever their
 * parameter id.
 */
package com.bralador.asq.liner.guide.model.herd;

import java.util.Objects;

public class MeasurementKey {

    private final Integer rowIndex;
    private final Integer columnIndex;
    private Long parameterId;

    /**
     * Leaves parameterId null; such keys still find cells, because the id plays no part in
     * matching.
     */
    public MeasurementKey(Integer rowIndex, Integer columnIndex) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    public MeasurementKey(Integer rowIndex, Integer columnIndex, Long parameterId) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.parameterId = parameterId;
    }

    public Integer getRowIndex() {
        return rowIndex;
    }

    public Integer getColumnIndex() {
        return columnIndex;
    }

    public Long getParameterId() {
        return parameterId;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.rowIndex);
        hash = 23 * hash + Objects.hashCode(this.columnIndex);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final MeasurementKey other = (MeasurementKey) obj;
        if (!Objects.equals(this.rowIndex, other.rowIndex)) {
            return false;
        }
        return Objects.equals(this.columnIndex, other.columnIndex);
    }

}
