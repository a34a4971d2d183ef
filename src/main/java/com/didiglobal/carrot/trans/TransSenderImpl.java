/*
 * Connects the TransSender interface to the push SDK client. Requests are built into PushRequest
 * objects and sent, and connection state is read from the client. registerCallback installs two
 * listeners that forward incoming responses to one PushCallback. Readiness comes from
 * PushListener's first-connection flag, not from live state.
 */
package com.didiglobal.carrot.trans;

import com.didi.sdk.protobuf.MsgType;
import com.didi.sdk.protobuf.PushMsg;
import com.didi.sdk.push.ByteArrayPushResponse;
import com.didi.sdk.push.PushClient;
import com.didi.sdk.push.PushKey;
import com.didi.sdk.push.PushMsgResponse;
import com.didi.sdk.push.PushReceiveListener;
import com.didi.sdk.push.PushRequest;
import com.didiglobal.rabbit.bridge.TransSender;
import com.didiglobal.rabbit.trans.pb.PushMessageType;

public class TransSenderImpl implements TransSender {
    @Override
    public boolean pushInited() {
        return PushListener.connectInited();
    }

    @Override
    public int sendRequest(int msgType, byte[] data, int priority, byte[] seqIdOut, boolean needResponse) {
        PushRequest.Builder builder = new PushRequest.Builder();
        builder.msgType(msgType).data(data).priority(priority).seqIdOut(seqIdOut).needResponse(needResponse);
        // Returns the push client's own result, and exceptions here are not caught, so they reach
        // the caller.
        return PushClient.getClient().sendRequest(builder.build());
    }

    @Override
    public boolean pushConnected() {
        try {
            // Any throw from the client reads as not connected.
            return PushClient.getClient().isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void registerCallback(final PushCallback pushCallback) {
        // Registration failures are swallowed; if the first register call throws, the second
        // listener is never installed.
        try {
            // The first listener takes app push messages of the trans-backend-response type. It
            // copies their fields into the rabbit PushMsg and reports them with the
            // app-push-request msg type and this subtype.
            final int transType = PushMessageType.kPushMessageTypeTransBackendRsp.getValue();
            PushClient.getClient().registerMessageListener(
                    PushKey.Creator.createAppPushMsgKey(transType),
                    new PushReceiveListener<PushMsgResponse>() {
                        @Override
                        public void onReceive(PushMsgResponse pushResponse) {
                            PushMsg pushMsg = pushResponse.getPushMsg();
                            byte[] seqId = pushResponse.getSeqId();
                            // Responses without a PushMsg are dropped, so the callback only sees
                            // messages with a body.
                            if (pushMsg != null) {
                                com.didiglobal.rabbit.trans.pb.PushMsg.Builder pbuilder = new com.didiglobal.rabbit.trans.pb.PushMsg.Builder();
                                pbuilder.activity_id(pushMsg.activity_id).msg_id(pushMsg.msg_id).need_rsp(pushMsg.need_rsp).p_id(pushMsg.p_id).payload(pushMsg.payload).product(pushMsg.product).task_id(pushMsg.task_id).type(pushMsg.type);
                                pushCallback.response(MsgType.kMsgTypeAppPushMessageReq.getValue(), transType, seqId, pbuilder.build());
                            }
                        }
                    });

            PushClient.getClient().registerMessageListener(
                    PushKey.Creator.createPushMsgKey(MsgType.kMsgTypeTransRsp.getValue()),
                    new PushReceiveListener<ByteArrayPushResponse>() {
                        @Override
                        public void onReceive(
                                ByteArrayPushResponse pushResponse) {
                            byte[] seqId = pushResponse.getSeqId();
                            // Plain trans responses carry only the sequence id, with subtype 0 and
                            // a null message.
                            pushCallback.response(MsgType.kMsgTypeTransRsp.getValue(), 0, seqId, null);
                        }
                    });
        } catch (Throwable t) {

        }
    }

    @Override
    public int compressBase() {
        return 0;
    }
}
