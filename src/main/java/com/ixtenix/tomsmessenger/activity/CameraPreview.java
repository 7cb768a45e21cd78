/*
 * Hosts a camera preview surface inside a custom view group, shown rotated for a portrait screen,
 * and lines up an overlay image with the visible part of that preview. After setCamera caches the
 * camera's supported sizes, onMeasure picks a preview size close to the view and a picture size
 * close to that preview. surfaceCreated attaches the camera to the surface, and surfaceChanged
 * applies the sizes, JPEG format and 90-degree rotation before starting the preview. onLayout
 * centres the surface with the preview's aspect ratio and fits the overlay inside it, using the
 * width and height carried in the activity's intent.
 */
package com.ixtenix.tomsmessenger.activity;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

final class CameraPreview extends ViewGroup implements Callback {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Chosen in onMeasure and stays null until the camera has reported its sizes; surfaceChanged
     * starts the preview only when both this and pictureSize are set.
     */
    private Size previewSize;
    private Size pictureSize;
    private List<Size> supportedPreviewSizes;
    private List<Size> supportedPictureSizes;
    private Camera camera;
    private Activity activity;
    private ImageView imageView;

    CameraPreview(Activity context, ImageView imageView) {
        super(context);

        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffer type is required for camera preview surfaces on Android versions before
        // 3.0 and is ignored on later ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        activity = context;

        this.imageView = imageView;
    }
    
    /**
     * Passing null only clears the camera reference, and the cached size lists stay as they were.
     * A non-null camera triggers a new layout pass, so onMeasure can pick sizes from the fresh
     * lists.
     */
    public final void setCamera(Camera camera)
    {
        this.camera = camera;
    
        if (this.camera != null) {
            supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();
            requestLayout();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (supportedPreviewSizes != null) {
            previewSize = getOptimalSize(supportedPreviewSizes, width, height);
        }
        
        if (supportedPictureSizes != null) {
            // The picture size targets the chosen preview size rather than the view, so the saved
            // photo keeps roughly the preview's shape.
            pictureSize = getOptimalSize(supportedPictureSizes, previewSize.width, previewSize.height);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    	int videoWidth, videoHeight, left, top, right, bottom;
    	if (changed && getChildCount() > 0) {
    		final View child = getChildAt(0);
    		
    		final int width = r - l;
    		final int height = b - t;
        
    		int previewWidth = width;
    		int previewHeight = height;
   
    		// Until a preview size is known, the view's own bounds stand in for the preview
    		// dimensions.
    		if (previewSize != null) {
    			previewWidth = previewSize.width;
    			previewHeight = previewSize.height;
    		}

    		if (previewWidth == 0 || previewHeight == 0) {
    			return;
    		}

    		// the preview is shown rotated to portrait, so its width and height are swapped
    		if (width * previewWidth > height * previewHeight) {
    			// The view is wider than the rotated preview (width/height >
    			// previewHeight/previewWidth), so the surface fills the full height and is centred
    			// horizontally.
    			final int scaledChildWidth = previewHeight * height / previewWidth;
    			child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
    			
    			left = (width - scaledChildWidth) / 2;
    			right = (width + scaledChildWidth) / 2;
    			
    			videoWidth = right - left; 
    			videoHeight = height;
    			
    			top = 0;
    			
    		} else {
    			// Example: a 720x1280 view with an 800x480 preview gives 576000 <= 614400, so this
    			// branch runs, and the child becomes 1200 tall, placed from top 40 to 1240 with
    			// 40-pixel bands above and below.
    			final int scaledChildHeight = previewWidth * width / previewHeight;
    			child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
    			
    			top = (height - scaledChildHeight) / 2; 
    			bottom = (height + scaledChildHeight) / 2;
    			
    			videoWidth = width;
    			videoHeight = bottom - top;
    			
    			left = 0;
    		}
    		
    		// This is the overlay's source size, read from the launching intent's extras under the
    		// keys MainState fills when it starts the camcorder activity.
    		float originalWidth = activity.getIntent().getExtras().getFloat("width"); 
    		float originalHeight = activity.getIntent().getExtras().getFloat("height");
    		

    		// This uniform scale fits the overlay inside the visible preview. Example: with a
    		// 720x1200 preview area and a 480x800 original, the scale is min(1.5, 1.5) = 1.5,
    		// which gives a 720x1200 overlay at left margin 0 and top margin 40.
    		float scale = Math.min(videoWidth / originalWidth, videoHeight / originalHeight);
        	
    		int scaledWidth = Math.round(originalWidth * scale);
    		int scaledHeight = Math.round(originalHeight * scale);
    		
    		int marginLeft = left + (videoWidth - scaledWidth) / 2;
    		int marginTop = top + (videoHeight - scaledHeight) / 2;
    		
    		// The overlay must sit in a RelativeLayout for this cast to succeed; its margins are
    		// what place it over the preview.
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
    		params.width = scaledWidth;
    		params.height = scaledHeight;
    		params.leftMargin = marginLeft;
    		params.topMargin = marginTop;
    		
    		imageView.setLayoutParams(params);
    	}
    }

    /**
     * Errors while attaching the surface are printed and swallowed, so in that case the preview
     * just stays blank.
     */
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the preview is stopped; the camera reference stays assigned.
     */
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

	/**
	 * The first pass keeps sizes whose width/height ratio lies within 0.1 of w/h and picks the one
	 * whose height is closest to h. If none fits that ratio, a second pass picks the closest
	 * height among all sizes. Example: w=800, h=480 (ratio 1.667) picks 800x480 and skips 640x480
	 * (ratio 1.333). A null or empty list yields null.
	 */
	private static Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;

		final double targetRatio = (double)w / h;
		
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}

    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If the camera, the preview size or the picture size is missing, the host activity is
        // closed with a failure result; this requires the host to be an O7CamcorderActivity.
        if (camera != null && previewSize != null && pictureSize != null) {
            Camera.Parameters parameters = camera.getParameters();
            
            // The raw orientation value together with setRotation(90) marks captured JPEGs as
            // portrait; the on-screen preview is rotated separately by setDisplayOrientation.
            parameters.set("orientation", "portrait");
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setRotation(90);
 
            requestLayout();

            camera.setParameters(parameters);

            // setDisplayOrientation exists only from API level 8, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 8) {
                camera.setDisplayOrientation(90);
            }

            camera.startPreview();
        } else {
        	((O7CamcorderActivity)activity).finishWithResult(false);
        }
    }
}
