/*
 * An add-on's install status: not installed, installed, or installed with an update available.
 */
package com.ixtenix.talkingfriends.addondownload;

public enum AddOnInstallState {

    NOT_INSTALLED,

    INSTALLED,

    INSTALLED_BUT_UPDATABLE
}
