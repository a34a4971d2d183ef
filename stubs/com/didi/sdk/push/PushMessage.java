package com.didi.sdk.push;

/**
 * Stand-in (stubs/, see README) for the push SDK: one received message. Its payload is JSON,
 * {"id":"…","title":"…","content":"…","link":"…"}; the link is a deep link (an URL whose query the
 * app reads, or the query itself).
 */
public class PushMessage {

    private final String id;
    private final String channel;
    private final String link;
    private final String payload;

    public PushMessage(String id, String channel, String link, String payload) {
        this.id = id;
        this.channel = channel;
        this.link = link;
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    /** The channel it came through. */
    public String getChannel() {
        return channel;
    }

    /** The deep link; empty when the message has none. */
    public String getLink() {
        return link;
    }

    public String getPayload() {
        return payload;
    }
}
