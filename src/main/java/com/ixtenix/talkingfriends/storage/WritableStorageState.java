/*
 * A StorageState whose instances report writable storage; the static methods are inherited
 * unchanged.
 */
package com.ixtenix.talkingfriends.storage;

public class WritableStorageState extends StorageState {
    private static final String TAG = WritableStorageState.class.getName();

    @Override // com.ixtenix.talkingfriends.storage.StorageState
    public final boolean isWritable() {
        return true;
    }
}
