/*
 * Groups the cells of one sheet row under its row index. Cells are added only through the Builder
 * and are exposed as a read-only list in the order they were added, which is also the order in
 * which they are written.
 */
package com.bralador.asq.client.poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ExcelRow {

    private final int         rowIndex;
    /**
     * Cell indexes are not checked here, so two cells with the same index both stay in the list.
     */
    private final List<ExcelCell> cells = new ArrayList<>();

    private ExcelRow(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public List<ExcelCell> listCells() {
        return Collections.unmodifiableList(cells);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static class Builder {

        private final ExcelRow excelRow;

        private Builder(int rowIndex) {
            this.excelRow = new ExcelRow(rowIndex);
        }

        public static Builder createExcelRowBuilderForIndex(int rowIndex) {
            return new Builder(rowIndex);
        }

        public Builder addCell(ExcelCell cell) {
            this.excelRow.cells.add(cell);
            return this;
        }

        public ExcelRow build() {
            return this.excelRow;
        }
    }
}
