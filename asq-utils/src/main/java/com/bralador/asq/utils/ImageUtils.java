/*
 * Computes the size an image file would take when scaled down, keeping its aspect ratio, to fit
 * within bounds. It decodes the whole image through ImageIO to learn its size, shrinks width and
 * then height as needed and never enlarges.
 */
package com.bralador.asq.utils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Static utility methods related to images. Cannot be instantiated.
 */
public class ImageUtils {

  private ImageUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Reads the image file and returns its size scaled down, keeping the aspect
   * ratio, so it fits into the given bounds. An image that already fits keeps
   * its own size.
   *
   * @param imageFile the image file
   * @param maxWidth the width bound in pixels
   * @param maxHeight the height bound in pixels
   * @return Dimension, the scaled size
   * @throws IOException if the file cannot be read or is no image
   */
  public static Dimension getScaledImageDimension(final File imageFile, final int maxWidth,
      final int maxHeight) throws IOException {
    // ImageIO.read returns null when no installed reader understands the file, hence the check
    // that follows.
    BufferedImage image = ImageIO.read(imageFile);
    if (image == null) {
      throw new IOException("Unsupported image file: " + imageFile);
    }

    int width = image.getWidth();
    int height = image.getHeight();

    // first fit the width, then the height of the result
    if (width > maxWidth) {
      // The cast makes the product a double, so it cannot overflow an int; for example 4000x3000
      // in 800x800 gives height round(3000*800/4000)=600, so the result is 800x600.
      height = (int) Math.round((double) height * maxWidth / width);
      width = maxWidth;
    }
    if (height > maxHeight) {
      // This second pass runs when the image is still too tall; for example 1000x3000 in 800x800
      // becomes 800x2400 after the width step, then width round(800*800/2400)=267 and height 800.
      width = (int) Math.round((double) width * maxHeight / height);
      height = maxHeight;
    }

    return new Dimension(width, height);
  }

}
