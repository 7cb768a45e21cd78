/*
 * Downloads and plays a video message named by the launching URI: its first path segment is the
 * message id and an optional second segment is a key. On the first resume with a network, a
 * background thread fetches the message data from the service client, then downloads the video to
 * a recording file. It hands both to the UI thread, which sets the video path and starts playback
 * unless the activity is paused. A progress dialog covers the load, and every error dialog
 * finishes the activity when dismissed. When playback completes, a button panel offers replay,
 * reply, thank-you and save-to-gallery. The activity finishes itself in onStop.
 */
package com.ixtenix.tomsmessenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixtenix.funnetworks.util.TaskExecutor;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessenger.videomessage.gae.GaeMessageData;
import com.ixtenix.tomsmessenger.videomessage.gae.GaeServiceClient;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.MediaScanner;
import com.ixtenix.ui.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.FileCopyUtils;

public class PlayMessageActivity extends Activity {

    static final String LOG_TAG = PlayMessageActivity.class.getName();

    VideoView videoView;

    MediaController mediaController;

    /**
     * Starts true and is flipped in onResume and onPause. The loader reads it on the UI thread to
     * decide whether to start playback as soon as the file is ready.
     */
    boolean paused = true;

    ImageView backgroundView;

    ViewGroup buttonsView;

    private Button replayButton;

    Button thankYouButton;

    private Button replyButton;

    Button saveToGalleryButton;

    private AlertDialog errorDialog;

    /**
     * Taken from the first path segment of the launching URI.
     */
    String messageId;

    /**
     * Stays null unless the URI has a second path segment.
     */
    String messageKey;

    /**
     * Set on the UI thread only, once the download has finished. The completion and thank-you
     * handlers read it, and they are reachable only after playback has run.
     */
    GaeMessageData messageData;

    /**
     * Null until the download finishes. The save handler asserts it is set.
     */
    File videoFile;

    /**
     * Non-null from the first load attempt onward. Later resumes therefore never start a second
     * download.
     */
    Thread loaderThread;

    ProgressDialog progressDialog;

    /**
     * Guards the "MessagePlayed" event so it is logged once per activity, however often the
     * message is replayed.
     */
    private boolean played;

    public PlayMessageActivity() {
        super();
        
        this.played = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_message);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The launching intent must carry a data URI with at least one path segment. For example,
        // "/abc/xyz" gives messageId "abc" and messageKey "xyz".
        List<String> pathSegments = getIntent().getData().getPathSegments();
        messageId = pathSegments.get(0);
        if (pathSegments.size() > 1) {
            messageKey = pathSegments.get(1);
        }

        backgroundView = (ImageView) findViewById(R.id.background);

        buttonsView = (ViewGroup) findViewById(R.id.buttonsView);

        replayButton = (Button) findViewById(R.id.replayButton);
        replayButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startPlayback();
                // A timeout of 0 keeps the controller visible until it is hidden explicitly.
                mediaController.show(0);
            }
        });

        replyButton = (Button) findViewById(R.id.replyButton);
        replyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Reply only closes this screen.
                finish();
            }
        });
        
        thankYouButton = (Button) findViewById(R.id.sendThankYouButton);
		thankYouButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ping runs on the TaskExecutor. An exception shows the not-sent toast, and
				// otherwise the returned flag picks which toast to show.
				TaskExecutor.getInstance().post(new Runnable() {
					public void run() {
						boolean sent;
						try {
							sent = GaeServiceClient.pingThanksUrl(PlayMessageActivity.this,
									messageData.getThanksUrl());
						} catch (Exception e) {
							Toast.makeText(PlayMessageActivity.this, 
									getString(R.string.play_message_toast_thank_you_not_sent), Toast.LENGTH_SHORT).show();
							Log.e(LOG_TAG, "Error while sending thank you", e);
							return;
						}

						String message = getString(sent ? R.string.play_message_toast_thank_you_sent
								: R.string.play_message_toast_thank_you_not_sent);

						Toast.makeText(PlayMessageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
				// Hidden as soon as it is tapped, whatever the outcome, so each activity sends at
				// most one thank-you.
				thankYouButton.setVisibility(View.GONE);
			}
		});
        
        saveToGalleryButton = (Button) findViewById(R.id.playMessageButtonSaveToGallery);
		saveToGalleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Assert.notNull(videoFile);
				File destinationDir = new File(Environment.getExternalStorageDirectory(), "TomsMessenger");
				Log.d(LOG_TAG, "Downloaded video file=" + videoFile.getAbsolutePath());
				// The target path is in a "TomsMessenger" folder under external storage, keeps the
				// downloaded file's name, and is passed through SystemUtils.uniqueFile.
				File destinationFile = SystemUtils.uniqueFile(new File(destinationDir, videoFile.getName()));
				Log.d(LOG_TAG, "New video file=" + destinationFile.getAbsolutePath());
				
				try {
					SystemUtils.copyFile(videoFile, destinationFile);
				} catch (IOException e) {
					Toast.makeText(PlayMessageActivity.this, 
							getString(R.string.play_message_toast_video_saved_to_gallery_error), Toast.LENGTH_SHORT).show();
					Log.e(LOG_TAG, "Error while copying file to " + destinationFile.getAbsolutePath(), e);
					// On a failed copy the method returns early. The button stays visible, and no
					// scan or event happens.
					return;
				}
				
				(new MediaScanner(PlayMessageActivity.this, destinationFile)).connect();
				FlurryHelper.logEvent("MessageSaved");
				saveToGalleryButton.setVisibility(View.GONE);
				Toast.makeText(PlayMessageActivity.this, 
						getString(R.string.play_message_toast_video_saved_to_gallery), Toast.LENGTH_SHORT).show();
			}
		});
        
        videoView = (VideoView) findViewById(R.id.videoView);

        mediaController = new MediaController(this);

        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // Any playback error dismisses the progress dialog and shows an error dialog that finishes
        // the activity on OK or cancel. Returning true marks the error handled, so VideoView
        // neither shows its own dialog nor calls the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(PlayMessageActivity.this);
                builder.setMessage(getString(R.string.play_message_open_video_error));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }                    
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                
                builder.show();
                
                Log.e(LOG_TAG, "Error while loading video from file=" + videoFile + ", what="
                        + what + ", extra=" + extra);

                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // The background image is hidden only once the video is ready to draw.
                backgroundView.setVisibility(View.GONE);                

                progressDialog.dismiss();
                mediaController.show(0);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                buttonsView.setVisibility(ViewGroup.VISIBLE);
                // The thank-you button appears only when the message data has a thanks URL.
                thankYouButton.setVisibility(
                		messageData.getThanksUrl() == null ? View.GONE : View.VISIBLE);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the loader can deliver, so a result that arrives while resumed starts
        // playback at once.
        paused = false;
        FlurryHelper.startSession(this);
        TalkingFriendsApplication.startUsageTimer();
        
        // With no network, a dialog is shown and loaderThread stays null. The next resume checks
        // the network again.
        if (loaderThread == null) {
            if (!SystemUtils.isNetworkAvailable(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_internet_connection);
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();                        
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });            
                // Kept so onPause can dismiss it.
                errorDialog = builder.show();                
            } else {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.play_message_loading_video));
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog interrupts the download and closes the
                        // screen.
                        if (loaderThread != null) {
                            loaderThread.interrupt();
                        }
                        finish();
                    }
                });
                progressDialog.show();
                
                // GAE service load thread
                loaderThread = new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            // The interrupt flag is checked only between steps, so an interrupt
                            // during a blocking fetch is seen at the next check. Once interrupted,
                            // the thread delivers nothing to the UI.
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }

                            // fetch message data from GAE
                            final GaeMessageData data = 
                                GaeServiceClient.fetchMessageData(PlayMessageActivity.this, messageId, messageKey);
                            
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }

                            // fetch video from GAE
                            URL url = new URL(data.getVideoUrl());
                            URLConnection conn = url.openConnection();
                            conn.connect();                            
                            
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            
                            final File file = TalkingFriendsApplication.getRecordingFile(false);
                            // Spring's FileCopyUtils.copy closes both the connection stream and
                            // the file stream when it is done.
                            FileCopyUtils.copy(conn.getInputStream(), new FileOutputStream(file));
                            
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }          
                            
                            // The fields are written on the UI thread, which is where every
                            // handler reads them. If the activity is paused, only the path is set,
                            // and playback waits for the replay button.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    messageData = data;
                                    videoFile = file;
                                    videoView.setVideoPath(file.getAbsolutePath());

                                    if (!paused) {
                                        startPlayback();
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            PlayMessageActivity.this);
                                    builder.setMessage(getString(R.string.play_message_load_video_error));
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }                                        
                                    });
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                    
                                    builder.show();

                                    Log.e(LOG_TAG, 
                                            "Error while requesting message data or video from GAE", e);
                                }
                            });
                        }
                    }
                }, "MessageLoader");

                loaderThread.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // From here on, a loader result that arrives only sets the video path and does not
        // autoplay.
        paused = true;

        // The no-network dialog is dismissed on pause. The next resume checks the network again
        // and may show a new one.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        
        TalkingFriendsApplication.stopUsageTimer();
        FlurryHelper.endSession(this);        
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Leaving the screen stops the load and ends the activity, so a stopped instance is never
        // resumed.
        if (loaderThread != null) {
            loaderThread.interrupt();
        }

        finish();
    }

    /**
     * Logs the played event only on the first call, hides the buttons, rewinds to the start and
     * plays. Replay and the loader both come through here.
     */
    final void startPlayback() {
    	if (!this.played) {
			FlurryHelper.logEvent("MessagePlayed");
		}
		this.played = true;

        buttonsView.setVisibility(ViewGroup.GONE);

        videoView.seekTo(0);
        videoView.start();

    }
}
