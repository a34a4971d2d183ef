/*
 * Sends typed byte payloads with a priority over a push channel and delivers responses as PushMsg
 * through a registered PushCallback. It also reports whether the channel is connected and
 * initialized.
 */
package com.didiglobal.rabbit.bridge;

import com.didiglobal.rabbit.trans.pb.PushMsg;

public interface TransSender {
    int sendRequest(int msgType, byte[] data, int priority, byte[] seqIdOut, boolean needResponse);

    void registerCallback(PushCallback callback);

    int compressBase();

    boolean pushConnected();

    boolean pushInited();

    interface PushCallback {
        void response(int msgType, int subType, byte[] seqId, PushMsg response);
    }



    /**
     * The default sender: each send returns 0, the callback is dropped, and the push channel
     * reports not connected.
     */
    TransSender NONE = new TransSender() {
        @Override
        public int sendRequest(int msgType, byte[] data, int priority, byte[] seqIdOut, boolean needResponse) {
            return 0;
        }

        @Override
        public void registerCallback(PushCallback callback) {
        }

        @Override
        public int compressBase() {
            return 0;
        }

        @Override
        public boolean pushConnected() {
            return false;
        }

        @Override
        public boolean pushInited() {
            return false;
        }
    };
}
