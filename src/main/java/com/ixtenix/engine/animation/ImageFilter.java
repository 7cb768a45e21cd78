/*
 * Accepts names ending in .jpg, .png, .jpg.sd or .png.sd, ignoring case.
 */
package com.ixtenix.engine.animation;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename)
    {
      return filename.toLowerCase().endsWith(".jpg.sd") || filename.toLowerCase().endsWith(".jpg")
          || filename.toLowerCase().endsWith(".png.sd") || filename.toLowerCase().endsWith(".png");
    }
  }
