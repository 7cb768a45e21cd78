/*
 * One drawable frame: an asset file name, plus placement, ordering and ownership fields that
 * Animation2 fills in. getBitmap decodes the bytes returned by readBytes, and subclasses such as
 * ByteArrayFrameData can override readBytes. The decoded bitmap is kept only when the data is
 * marked cached.
 */
package com.ixtenix.engine.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixtenix.engine.BitmapLoader;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.ui.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.Assert;

public class FrameData
{
  private String filename;
  public Matrix matrix;
  public Animation2 owner;

  public Bitmap bitmap;
  public boolean cached;
  public boolean active;
  public boolean looping;

  public long animationId;

  public int pivotX;
  public int pivotY;

  public int originX;
  public int originY;

  public int zOrder;

  public boolean visible;

  /**
   * Leaves filename null and both active and looping false.
   */
  public FrameData()
  {

  }

  public FrameData(String filename)
  {
    active = true;
    looping = true;

    // Rejects null, empty and whitespace-only names.
    Assert.hasText(filename, "filename must not be empty");

    this.filename = filename;
  }

  public final Bitmap getBitmap(Context context, boolean ignoreCache) throws IOException
  {
    Bitmap bitmap = null;

    // Decodes again when no bitmap is held, when the held one was recycled, or when ignoreCache is
    // set. A decode made with ignoreCache is returned but never stored.
    if (this.bitmap == null || this.bitmap.isRecycled() || ignoreCache)
    {
      byte[] fileBytes = readBytes(context);

      bitmap = BitmapLoader.decodeBytes(fileBytes);

      if (cached && !ignoreCache)
        this.bitmap = bitmap;
    }
    else
    {
      bitmap = this.bitmap;
    }

    return bitmap;
  }

  public byte[] readBytes(Context context)
  {
    try
    {
      File assetDir = TalkingFriendsApplication.getAssetsDirectoryFor(context);
      InputStream in = null;
      byte[] fileBytes;
      
      try
      {
        in = SystemUtils.openAsset(assetDir, context.getAssets(), filename);
        // Reads the whole asset until the end of the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
          out.write(buffer, 0, count);
        fileBytes = out.toByteArray();
      }
      finally
      {
        if (in != null)
          in.close();
      }

      return fileBytes;
    }
    catch (Throwable e)
    {
      // Any failure, including an IOException, is thrown on as it is, without wrapping.
      throw rethrow(e);
    }
  }

  public final String getFilename()
  {
    return filename;
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
  {
    throw (T)e;
  }
}
