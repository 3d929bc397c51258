/*
 * Collects what goes into one worksheet: its name, a lock flag, its rows, the column indexes to
 * hide or auto-size, and merged ranges. A Builder fills these in and the getters hand out
 * read-only views. XSSFWorkbookBuilder reads each sheet once, writing the rows first and then
 * applying hiding, auto-sizing and merging.
 */
package com.bralador.asq.client.poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExcelSheet {

    /**
     * When set, the workbook writer protects this sheet and also locks the structure of the whole
     * workbook.
     */
    private boolean               locked;
    private String                name;
    private final List<ExcelRow>  rows            = new ArrayList<>();
    private final List<Integer>   hiddenCols      = new ArrayList<>();
    private final List<Integer>   autoSizeCols    = new ArrayList<>();
    private final List<CellRangeAddress> mergedCells   = new ArrayList<>();

    private ExcelSheet() {
        // only builder is allowed to create an instance
    }

    public boolean isLocked() {
        return locked;
    }

    public String getName() {
        return name;
    }

    public List<ExcelRow> listRows() {
        return Collections.unmodifiableList(rows);
    }

    public List<Integer> listHiddenColumns() {
        return Collections.unmodifiableList(hiddenCols);
    }

    public List<Integer> listAutoSizeColumns() {
        return Collections.unmodifiableList(autoSizeCols);
    }

    public List<CellRangeAddress> listMergedCells() {
        return Collections.unmodifiableList(mergedCells);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static class Builder {

        private ExcelSheet excelSheet = new ExcelSheet();

        private Builder() {
            this.excelSheet = new ExcelSheet();
        }

        public static Builder createExcelSheetBuilder() {
            return new Builder();
        }

        public ExcelSheet build() {
            return this.excelSheet;
        }

        public Builder withName(String name) {
            this.excelSheet.name = name;
            return this;
        }

        public Builder addRow(ExcelRow row) {
            this.excelSheet.rows.add(row);
            return this;
        }

        /**
         * Indexes may repeat; each entry simply sets the column hidden again when the sheet is
         * written.
         */
        public Builder hideColumn(Integer columnIndex) {
            this.excelSheet.hiddenCols.add(columnIndex);
            return this;
        }

        public Builder autoSizeColumn(Integer columnIndex) {
            this.excelSheet.autoSizeCols.add(columnIndex);
            return this;
        }

        /**
         * Arguments pass on in CellRangeAddress order (first row, last row, first column, last
         * column), zero-based and inclusive, so mergedCells(0, 0, 0, 2) joins the first three
         * cells of the top row.
         */
        public Builder mergedCells(int rowFrom, int rowTo, int columnFrom, int columnTo) {
            this.excelSheet.mergedCells.add(new CellRangeAddress(rowFrom, rowTo, columnFrom, columnTo));
            return this;
        }

        public Builder locked() {
            this.excelSheet.locked = true;
            return this;
        }

    }
}
