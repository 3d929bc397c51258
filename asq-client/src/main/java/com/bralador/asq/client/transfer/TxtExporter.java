/*
 * Base for text exporters; it stores the target file name, and both export methods throw
 * UnsupportedOperationException unless a subclass overrides them.
 */
package com.bralador.asq.client.transfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TxtExporter {

  protected final String fileName;

  public TxtExporter(String fileName) {
    this.fileName = fileName;
  }

  public void export() throws IOException {
    throw new UnsupportedOperationException("Not supported here.");
  }
  
  public ByteArrayOutputStream exportAsStream() throws IOException {
    throw new UnsupportedOperationException("Not supported here.");
  }
}
