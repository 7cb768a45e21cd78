package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeSharingMenu;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.util.Assert;

/**
 * Presents image sharing menu to user and takes care of image sharing.
 */
public class ImageShareHelper {

    private static final String TAG = ImageShareHelper.class.getName();
    
    private final Context context;
    private final WardrobeSharingMenu shareDialog;

    /**
     * @param shareDialog instance of share dialog (is shown when {@link #shareImage(Bitmap, String)} is called)
     */
    public ImageShareHelper(Context context, WardrobeSharingMenu shareDialog) {
        this.context = context;
        this.shareDialog = shareDialog;
    }

    /**
     * Shows sharing menu.
     * 
     * @param screenshot screenshot
     * @param addOnName screenshot's add-on name
     */
    public final void shareImage(Bitmap screenshot, String addOnName) {
    	File imageFile;
    	try {
	        imageFile = saveBitmap(screenshot);
    	} catch (IOException e) {
    		// cannot write jpg
    		return;
    	}
        Assert.notNull(imageFile, "imageFile must not be null");

        String emailSubject = context.getString(TalkingFriendsApplication.getEmailSubjectRes());
        String shareMsgSubject = context.getString(TalkingFriendsApplication.getImageEmailSubjectRes(), addOnName);
        String defaultShareMsgText = emailSubject;
        // A saved "promoText" preference replaces the default text, which is the email subject
        // string.
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String shareMsgText = prefs.getString("promoText", defaultShareMsgText);
        // remove all new-line characters
        shareMsgText = shareMsgText.replace("\n", "");

        shareDialog.show(shareMsgSubject, shareMsgText, Uri.fromFile(imageFile), "image/jpeg");
    }

    /**
     * Saves image to file and returns that file.
     * 
     * @param bitmap image
     */
    private static File saveBitmap(Bitmap bitmap) throws IOException {
        // Every call reuses the one thumbnail file: it is deleted and written again, so an earlier
        // share's image gets replaced.
        File imageFile = TalkingFriendsApplication.getThumbnailFile();
        if (imageFile.exists()) {
            imageFile.delete();
        }
        // Creates missing parent directories; mkdirs returning false is not checked, and any error
        // shows up when the file is opened.
        imageFile.getParentFile().mkdirs();
        try {
            FileOutputStream fileStream = new FileOutputStream(imageFile);
            BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
            // JPEG at quality 80 of 100. The stream is closed only on success, so it stays open if
            // an IOException is thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedStream);
            bufferedStream.flush();
            bufferedStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write image to " + imageFile, e);
            throw e;
        }
        return imageFile;
    }

}
