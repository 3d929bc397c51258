/*
 * Compiles each .jrxml file that sits directly in the source folder into a .jasper file in the
 * output folder, one at a time through JasperCompileManager. The arguments, the source list and
 * the output folder are checked in that order before any template is compiled.
 */
package com.bralador.asq.build;

import java.io.File;
import java.util.Arrays;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Build step, not part of the program: compiles every report template source (*.jrxml) of a folder
 * into a .jasper file of the same name in the output folder, where ReportBuilder and the reports
 * load them from the classpath (/templates/jasper/*.jasper). The report bean classes must be on the
 * classpath, because the template expressions call them. Run after the classes are compiled:
 * {@code java -cp <project classpath> CompileReportTemplates.java <jrxml folder> <output folder>}.
 */
public final class CompileReportTemplates {

    /**
     * Private constructor, because only main is meant to run.
     */
    private CompileReportTemplates() {
    }

    public static void main(String[] args) throws JRException {
        // Any argument count other than two stops before the file system is touched.
        if (args.length != 2) {
            throw new IllegalArgumentException("usage: CompileReportTemplates <jrxml folder> <output folder>");
        }
        File sourceFolder = new File(args[0]);
        File outputFolder = new File(args[1]);
        // listFiles returns null when the path is not a readable folder. The filter matches
        // ".jrxml" case-sensitively and does not look into subfolders.
        File[] sources = sourceFolder.listFiles((folder, name) -> name.endsWith(".jrxml"));
        if (sources == null || sources.length == 0) {
            throw new IllegalArgumentException("no report templates in " + sourceFolder);
        }
        if (!outputFolder.isDirectory() && !outputFolder.mkdirs()) {
            throw new IllegalStateException("cannot create " + outputFolder);
        }
        // Sorting makes the compile order the same on every run.
        Arrays.sort(sources);
        for (File source : sources) {
            // Strips the suffix, so "Invoice.jrxml" is written as "Invoice.jasper".
            String name = source.getName().substring(0, source.getName().length() - ".jrxml".length());
            // A JRException stops the loop. Templates compiled before the failure stay written,
            // and later ones are skipped.
            JasperCompileManager.compileReportToFile(source.getPath(), new File(outputFolder, name + ".jasper").getPath());
        }
        System.out.println("Compiled " + sources.length + " report templates into " + outputFolder);
    }
}
