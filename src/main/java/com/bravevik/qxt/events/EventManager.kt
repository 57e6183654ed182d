package com.bravevik.qxt.events

import org.greenrobot.eventbus.EventBus

object EventManager {

    /**
     * enable this if u need the debug mode(showing trace info)
     */
    val DEBUG: Boolean = false;

    /**
     * Built on first use. Subscriber exceptions and events with no subscriber are not logged.
     */
    val eventBus: EventBus by lazy {
        EventBus.builder()
                .logSubscriberExceptions(false)
                .logNoSubscriberMessages(false)
                .build()
    }

    fun post(event: Event) {
        eventBus.post(event)
    }
}
