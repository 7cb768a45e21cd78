/*
 * Plays one add-on's frames alongside a host Animation2 and places each frame using per-frame
 * coordinates. The host passes its own set name to loadAnimationWithFilter. That call picks a
 * folder for this add-on, reads its coordinate CSV and lists its frames. The host's playRange then
 * mirrors into this one, and onFrameShown records one coordinate row per shown frame.
 * getPlacedFrame maps that row through a scale matrix into posX, posY and depth, which the host
 * reads when it builds add-on frame data.
 */
package com.ixtenix.engine.animation;

import android.graphics.Matrix;
import android.util.Log;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.playback.SimplePlayerBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddOnAnimation extends SimplePlayerBase {
  private static String TAG2 = AddOnAnimation.class.getName();
  private String idSuffix;
  private List<float[]> coords;
  private List<float[]> transformedCoords;
  private float startOffset = -43;
  private Matrix matrix;
  private int scheduleCount;
  private boolean usingFallback = false;
  public String defaultFolder = "default";
  
  public AddOnAnimation(AddOn addOn) {
    this.idSuffix = addOn.getId();
    this.coords = new ArrayList<float[]>();
    this.transformedCoords = new ArrayList<float[]>();
    this.layer = addOn.getZ();
  }
  
  @Override
  public final Animation2 loadAnimationWithFilter(String animationSet, FilenameFilter filter) {
    
    if (animationSet == null) {
      return this;
    }
    
    // The matrix is built once, on the first non-null load, from the scale at that moment. A point
    // is first shifted by startOffset in x and then multiplied by scale / 1024. With scale 2048,
    // the point (100, 50) becomes (57, 50) and then (114, 100).
    if (matrix == null) {
      float scale = this.scale / 1024.0f;
      matrix = new Matrix();
      matrix.preTranslate(startOffset, 0.0f);
      matrix.postScale(scale, scale);
    }
    
    String animatorSet = animationSet + "/" + idSuffix;
    
    // check whether there's a folder for a specific animation
    // if not use the default folder
    File assetsDir = TalkingFriendsApplication.getAssetsDirectory();
    // Only the assets directory on disk is checked, so an add-on folder missing there makes this
    // set fall back to defaultFolder/<id>.
    File animator = new File(assetsDir, "animations/" + animatorSet);
    if (!animator.exists()) {
      usingFallback = true;
      animatorSet = defaultFolder + "/" + idSuffix;
    }

    loadCoords(animatorSet);
    
    return super.loadAnimationWithFilter(animatorSet, filter);
  }
  
  @Override
  protected final Animation2 playRange(int startFrame, int endFrame) {
    if (usingFallback) {
      // In fallback, each frame of the range becomes one frame 0, so the frame count is kept: the
      // range 3..5 gives three calls. A reversed range plays nothing here.
      while (startFrame <= endFrame) {
        super.playRange(0, 0);
        ++startFrame;
      }
      return this;
    } else {
      return super.playRange(startFrame, endFrame);
    }
  }
  
  @Override
  protected final void onFrameShown(int frame) {
    // There must be a coordinate row at this index. Rows are appended in play order, so
    // transformedCoords index i matches the i-th played frame.
    float[] coords = this.coords.get(frame);
    transformedCoords.add(coords);
  }
  
  /**
   * Only the first call reaches schedule; later calls just count.
   */
  @Override
  public final void schedule() {
    synchronized (this) {
      // The count is incremented inside the lock, so two concurrent callers cannot both see zero.
      if (scheduleCount++ > 0) {
        return;
      }
    }

    super.schedule();
  }
  
  
  private void loadCoords(String animatorSet) {
    File coordFile = new File(TalkingFriendsApplication.getAssetsDirectory(),
                              "animations/" + animatorSet + "/coordsIpad.csv");
    
    if (!coordFile.exists()) {
      return;
    }
    
    try {
      BufferedReader in = new BufferedReader(new FileReader(coordFile));
      String line;
      
      try {
        while ((line = in.readLine()) != null) {
          // A line splits into at most five fields. x and y come from the first two fields; depth
          // comes from the fifth only when it is present, otherwise from the add-on's layer.
          String[] tokens = line.split(",", 5);
          float[] coord = {Float.parseFloat(tokens[0]),
                           Float.parseFloat(tokens[1]),
                           tokens.length == 5 ? Float.parseFloat(tokens[4]) : layer};
          coords.add(coord);
        }
        
      } finally {
        in.close();
      }
      
    } catch (FileNotFoundException e) {
      // ignored
    } catch (IOException e) {
      Log.e(TAG2, "" + e, e);
    }
  }
  
  
  @Override
  public final synchronized Frame nextFrame(boolean loop)
  {
    throw new RuntimeException("Can't be called on this one!");
  }
  
  
  public final synchronized Frame getPlacedFrame(int frame) {
    Frame f = frames.get(frame);
    if (transformedCoords == null || frame >= transformedCoords.size()) {
      return f;
    }
    float[] mapped = new float[2];
    float[] coords = new float[] {transformedCoords.get(frame)[0], transformedCoords.get(frame)[1]};
    matrix.mapPoints(mapped, coords);
    this.posX = (int)mapped[0];
    this.posY = (int)mapped[1];
    f.depth = (int)(transformedCoords.get(frame)[2]);
    return f;
  }
  
  @Override
  public final void requestStop()
  {
    super.requestStop();

    BackgroundRunner bgRunner = new BackgroundRunner(this);
    bgRunner.start();
  }
}
