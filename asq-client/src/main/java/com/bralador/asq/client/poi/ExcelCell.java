/*
 * Holds one spreadsheet cell as a column index, a type, a single value and an optional style,
 * which XSSFWorkbookBuilder later reads to write a POI cell. The nested Builder keeps the raw
 * value aside and converts it only in build, where the type decides whether it becomes text or a
 * double.
 */
package com.bralador.asq.client.poi;

import lombok.Getter;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.poi.ss.usermodel.CellType;

@Getter
public class ExcelCell {

    private final int             cellIndex;
    private ExcelCellStyle        excelCellStyle;
    /**
     * Starts as _NONE, so a cell built without withType ends up as STRING.
     */
    private CellType              cellType = CellType._NONE;
    private String                stringValue;
    private Double                doubleValue;
    private boolean               formated;

    private ExcelCell(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static class Builder {

        private final ExcelCell excelCell;
        private Object value;

        private Builder(int cellIndex) {
            this.excelCell = new ExcelCell(cellIndex);
        }

        public static Builder createExcelCellBuilderForIndex(int cellIndex) {
            return new Builder(cellIndex);
        }

        public Builder withType(CellType cellType) {
            this.excelCell.cellType = cellType;
            return this;
        }

        public Builder withValue(Object value) {
            this.value = value;
            return this;
        }

        public Builder formatted() {
            this.excelCell.formated = true;
            return this;
        }

        public Builder withCellStyle(ExcelCellStyle excelCellStyle) {
            this.excelCell.excelCellStyle = excelCellStyle;
            return this;
        }

        public ExcelCell build() {
            switch (excelCell.cellType) {
                case STRING:
                    excelCell.stringValue = String.valueOf(value);
                    break;
                case NUMERIC:
                    // The value is parsed from its text form, so both 3 and "3.5" work, while a
                    // null value becomes "null", which Double.valueOf rejects with
                    // NumberFormatException.
                    excelCell.doubleValue = Double.valueOf(String.valueOf(value));
                    break;
                // Any type other than STRING or NUMERIC, _NONE included, is stored as text and the
                // type is rewritten to STRING, so a built cell only ever carries one of these two
                // types.
                default:
                    excelCell.stringValue = String.valueOf(value);
                    excelCell.cellType = CellType.STRING;
            }
            return this.excelCell;
        }
    }
}
