/*
 * Describes cell formatting (fill colour and pattern, lock and wrap flags, and vertical and
 * horizontal alignment) apart from any workbook. Instances are assembled through the nested
 * Builder and are turned into POI CellStyle objects only when the workbook is written.
 */
package com.bralador.asq.client.poi;

import lombok.Getter;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

@Getter
public class ExcelCellStyle {
    /**
     * Stays 0 unless fillForegroundWithColor is called, and it is always copied into the POI
     * style.
     */
    private short               foregroundColor;
    /**
     * When left null, the POI style keeps its own fill pattern.
     */
    private FillPatternType     fillPattern;
    private boolean             locked;
    private boolean             wrapText;
    /**
     * A null alignment becomes TOP vertically and GENERAL horizontally in the POI style.
     */
    private VerticalAlignment   verticalAlignment;
    private HorizontalAlignment horizontalAlignment;

    private ExcelCellStyle() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static class Builder {

        private final ExcelCellStyle excelCellStyle;

        private Builder() {
            this.excelCellStyle = new ExcelCellStyle();
        }

        public static Builder buildStyle() {
            return new Builder();
        }

        public Builder locked() {
            this.excelCellStyle.locked = true;
            return this;
        }

        public Builder fillForegroundWithColor(short color) {
            this.excelCellStyle.foregroundColor = color;
            return this;
        }

        public Builder fillWithPattern(FillPatternType pattern) {
            this.excelCellStyle.fillPattern = pattern;
            return this;
        }

        public Builder wrapText() {
            this.excelCellStyle.wrapText = true;
            return this;
        }

        public Builder verticalAlignment(VerticalAlignment value) {
            this.excelCellStyle.verticalAlignment = value;
            return this;
        }

        public Builder horizontalAlignment(HorizontalAlignment value) {
            this.excelCellStyle.horizontalAlignment = value;
            return this;
        }

        /**
         * Returns the same instance on each call, so later calls on this builder still change a
         * style that has already been handed out and shared by cells.
         */
        public ExcelCellStyle build() {
            return this.excelCellStyle;
        }

    }
}
