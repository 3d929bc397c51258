package com.bralador.asq.client.transfer;

/**
 * Enumeration for export file type in PDF, Excel or text.
 */
public enum ExportTypeEnum {
    /**
     * Each extension includes the leading dot.
     */
    PDF(".pdf"), EXCEL(".xlsx"), TEXT(".txt");

    private final String extension;

    private ExportTypeEnum(final String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

}
