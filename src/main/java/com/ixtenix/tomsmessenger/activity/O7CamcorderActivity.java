/*
 * Shows a live camera preview with a per-character overlay image on top and a shutter button at
 * the bottom. Tapping the button takes a JPEG, writes it to a fixed file in the app's assets
 * directory, and finishes with that file's URI as the result. The camera is opened in onResume and
 * released through releaseCamera on pause, on focus loss and on the back key. The last two also
 * finish the activity as cancelled. The camera field is shared by the lifecycle methods and the
 * shutter callback, and it is null whenever no camera is held.
 */
package com.ixtenix.tomsmessenger.activity;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.engine.BitmapLoader;
import com.ixtenix.engine.audio.AudioChunk;
import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;

public class O7CamcorderActivity extends Activity {
	
	private CameraPreview cameraPreview;
	
	Camera camera;
	
	File photoFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.camcorder);
		
		// Every capture overwrites this one path. On success the same path is returned as the
		// result data.
		photoFile = new File(TalkingFriendsApplication.getAssetsDirectoryFor(this), "photo.jpg.sd");
		
		ImageView tempView = new ImageView(this);
		
		// The preview is added to the layout first. Views added later, starting with the overlay,
		// are drawn on top of it.
		cameraPreview = new CameraPreview(this, tempView);
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.container);
		
		mainLayout.addView(cameraPreview, -1, -1);
		
		try {
			// The overlay path comes from the "character" extra. For example, "tom" gives
			// "animations/tom_photo/tom.png". If loading fails, including when the extras are
			// missing, the error is only printed and the overlay stays empty.
			tempView.setImageBitmap(BitmapLoader.decode(SystemUtils.openAsset(TalkingFriendsApplication.getAssetsDirectory(), 
					TalkingFriendsApplication.getAssetManager(), "animations/"+ getIntent().getExtras().getString("character") +"_photo/"+getIntent().getExtras().getString("character")+".png"), null, 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tempView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		mainLayout.addView(tempView, -1, -1);
		
		ImageView photo = new ImageView(this);
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photo.setImageResource(R.drawable.camcorder0);
		// Places a square shutter button, sized by button_width_height, at the bottom centre.
		mainLayout.addView(photo, (int) getResources().getDimension(R.dimen.button_width_height), (int) getResources().getDimension(R.dimen.button_width_height));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photo.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		photo.setLayoutParams(params);
	
		LinearLayout bottom = new LinearLayout(this);
		bottom.setBackgroundColor(Color.parseColor("#66222222"));
		
		// Adds a full-width translucent bar with the same height as the button, pinned to the
		// bottom edge.
		mainLayout.addView(bottom, -1, (int) getResources().getDimension(R.dimen.button_width_height));
		params = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		bottom.setLayoutParams(params);
		
		photo.setOnTouchListener(new TintTouchListener(){

			public void onTouchUp(final View v, MotionEvent event) {
				super.onTouchUp(v, event);
				// The listener is removed on the first release, before the camera check. Later
				// taps cannot start a second capture, even when no camera was open.
				v.setOnTouchListener(null);
				
				if (camera != null) {
					// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
					camera.takePicture(null, null,	new Camera.PictureCallback() {
						public void onPictureTaken(byte[] data, Camera camera) {
							// mkdirs creates the missing directories on the path, including the
							// path itself as a directory. The delete then clears whatever is at
							// the path, so the stream can create the file.
							photoFile.mkdirs();
							if (photoFile.exists()) photoFile.delete();
							try {
								FileOutputStream fos = new FileOutputStream(photoFile);
								fos.write(data);
								fos.close();
								// Reached only after the whole JPEG byte array has been written
								// and the stream closed.
								finishWithResult(true);
							} catch (Exception e) {
								// Any failure to create or write the file ends the activity as
								// cancelled.
								finishWithResult(false);
							}
						}
					});
				}
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns the first back-facing camera, or null if there is none. When
			// opening throws, the activity is finishing, but the preview is still handed the null
			// camera.
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			finishWithResult(false);
		}
		cameraPreview.setCamera(camera);
	}
	
	/**
	 * The null check makes repeated calls harmless. The preview is detached before the preview is
	 * stopped and the camera released, and clearing the field keeps the shutter path from using a
	 * released camera.
	 */
	private void releaseCamera() {
		if (camera != null) {
			cameraPreview.setCamera(null);
			camera.stopPreview();
        	camera.release();
        	camera = null;
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on every pause and opened again on the next resume.
		releaseCamera();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Any loss of window focus releases the camera and ends the activity as cancelled.
		if (hasFocus == false) {
			releaseCamera();
			finishWithResult(false);
		}
	}
	
	/**
	 * On success this passes the photo URI and the "width" and "height" extras to
	 * AudioChunk.saveBackgroundImage, then puts the photo URI on the launching intent as its data.
	 * The result goes to the parent activity when this one is embedded, otherwise to this
	 * activity. On failure the unmodified launching intent is returned with RESULT_CANCELED.
	 */
	public final void finishWithResult(boolean ok) {
		if (ok) {
			AudioChunk.saveBackgroundImage(
				O7CamcorderActivity.this, 
				Uri.fromFile(photoFile), 
				getIntent().getExtras().getFloat("width"), 
				getIntent().getExtras().getFloat("height"), 
				true);
		}
		if (getParent() == null) {
			setResult(ok ? RESULT_OK : RESULT_CANCELED, ok ? getIntent().setData(Uri.fromFile(photoFile)) : getIntent());
		} else {
			getParent().setResult(ok ? RESULT_OK : RESULT_CANCELED, ok ? getIntent().setData(Uri.fromFile(photoFile)) : getIntent());
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels explicitly, then still passes to the default key handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			releaseCamera();
			finishWithResult(false);
		}
		return super.onKeyDown(keyCode, event);
	}

}
