package com.dalverix.mvms.state;

import java.util.HashSet;
import java.util.Set;

/**
 * Which playback streams are open, as the stream events report them, and whether a playback is
 * running.
 */
public class ConnectionState {

    private static final ConnectionState INSTANCE = new ConnectionState();

    private final Set<String> openStreams = new HashSet<>();
    private boolean playing;

    public static ConnectionState getInstance() {
        return INSTANCE;
    }

    public synchronized void addEvent(StartStreamEvent event) {
        openStreams.add(event.key());
    }

    public synchronized void addEvent(DeviceReconnectEvent event) {
        openStreams.remove(event.key());
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
