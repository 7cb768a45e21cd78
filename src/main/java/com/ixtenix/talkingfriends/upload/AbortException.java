package com.ixtenix.talkingfriends.upload;

import java.io.IOException;

/**
 * Thrown while writing an entity whose upload was aborted.
 */
public final class AbortException extends IOException {
}
