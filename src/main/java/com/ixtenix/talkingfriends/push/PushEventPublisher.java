/*
 * Posts the push-notification state on the app's EventBus: both methods use event id -150, true
 * for enabled and false for disabled. Spring's Assert rejects a null bus with
 * IllegalArgumentException.
 */
package com.ixtenix.talkingfriends.push;

import org.springframework.util.Assert;

import com.ixtenix.talkingfriends.events.EventBus;

public final class PushEventPublisher {

    private final EventBus eventBus;

    public PushEventPublisher(EventBus eventBus) {
        super();
        this.eventBus = eventBus;

        Assert.notNull(eventBus, "eventBus must not be null");
    }

    public final void publishNotificationsEnabled() {
        eventBus.postEvent(-150, true);
    }

    public final void publishNotificationsDisabled() {
        eventBus.postEvent(-150, false);
    }

}
