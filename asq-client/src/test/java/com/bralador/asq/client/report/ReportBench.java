/*
 * Runs a report the way the preview dialog does and returns the text the tests assert on. pdf
 * builds, exports and extracts with PDFBox, while txt runs the report's own exporter on a report
 * already built. call reaches private handlers by reflection. Every export writes a fresh
 * temporary file in the caller's directory.
 */
package com.bralador.asq.client.report;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * The preview dialog's steps: build the report, export it to PDF or TXT, and read what came out.
 * The report tests' quotations are the quotation job tests' (Workbench): milking, herringbone 2x8,
 * 120 cows, visits on 2027-01-15 and 2027-12-14, each with the vacuum pump's service kit (part
 * 72000051, 505): parts 1010; vacuum pump oil (74000006, 150) once a year. VMS: one VMS standard
 * (part 77, 635) visited three times: parts 1905. Cooling: plate cooler standard (part 105, 775),
 * one visit. Feeding: feeding station standard (part 89, 695).
 */
public final class ReportBench {

    private ReportBench() {
    }

    /** The preview dialog's build, then its PDF export; the text of the file written. */
    static String pdf(Report report, Path dir) throws Exception {
        ReportBuilder.getInstance().buildReport(report);
        // createTempFile gives a unique name, so several exports in one test never overwrite each
        // other.
        Path file = Files.createTempFile(dir, "report", ".pdf");
        ReportBuilder.getInstance().exportReportToPdf(report, file.toString());
        return text(file.toFile());
    }

    /** The preview dialog's TXT export of a built report; the file's text. */
    static String txt(Report report, Path dir) throws Exception {
        Path file = Files.createTempFile(dir, "report", ".txt");
        // The TXT exporter expects a built report, so the tests call this after pdf.
        report.getTxtExporter(file.toString()).export();
        // Removing "\r" lets expectations written with "\n" match files with either line ending.
        return Files.readString(file).replace("\r", "");
    }

    static String text(File pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // Thousands separators and padding come out as various spaces: one plain space each.
            return new PDFTextStripper().getText(document).replaceAll("\\h+", " ");
        }
    }

    /** A controller's or pane's own (private) handler, as its button or the program calls it. */
    public static Object call(Object owner, String name, Class<?>[] types, Object... arguments) throws Exception {
        // getDeclaredMethod searches only the runtime class and needs the exact parameter types,
        // including primitives such as int.class.
        Method method = owner.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        try {
            return method.invoke(owner, arguments);
        } catch (InvocationTargetException failure) {
            // Unwrapping makes a test fail with the handler's own exception rather than the
            // reflection wrapper.
            throw (Exception) failure.getCause();
        }
    }
}
