/*
 * A ListView that can post messages to itself and get them back through the overridable
 * receiveMessage hook. Each send method lazily builds a MessageHandler on the main looper,
 * registers the shared listener again, then hands the message over. The listener forwards whatever
 * the handler delivers to receiveMessage. The lifecycle callbacks from ImitateAction are empty
 * except onDestroy, which drops the handler, so a send after onDestroy starts a fresh one.
 */
package com.nordaria.lib.component;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.nordaria.lib.handler.MessageHandler;
import com.nordaria.lib.listener.ImitateAction;

public class XListView extends ListView implements ImitateAction {
    private static final String TAG = "XListView";

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Empty hook called with each message the handler delivers; subclasses override it to act on
     * what they sent.
     */
    public void receiveMessage(Message msg) {}

    /**
     * message handler wrapper
     */
    private MessageHandler mMsgHandler;

    /**
     * Created once per view and reused for every registration, so each send registers the same
     * listener object.
     */
    private final MessageHandler.MessageListener mMsgListener = new MessageHandler.MessageListener() {
        @Override
        public void handleMsg(Message msg) {
            receiveMessage(msg);
        }
    };

    public final void sendMessage(Message msg) {
        if(mMsgHandler == null) {
            mMsgHandler = new MessageHandler(Looper.getMainLooper());
        }
        // Re-registers this instance's listener before each send so its receiveMessage gets the
        // reply, even after the handler was recreated.
        mMsgHandler.registerAgain(mMsgListener);
        mMsgHandler.sendMessage(msg);
    }

    /**
     * Same lazy setup as sendMessage; the delay is passed through unchanged to the handler.
     */
    public final void sendMessageDelayed(Message msg, long delayed){
        if(mMsgHandler == null) {
            mMsgHandler = new MessageHandler(Looper.getMainLooper());
        }
        mMsgHandler.registerAgain(mMsgListener);
        mMsgHandler.sendMessageDelayed(msg, delayed);
    }

    public final void sendEmptyMessage(int what){
        if(mMsgHandler == null) {
            mMsgHandler = new MessageHandler(Looper.getMainLooper());
        }
        mMsgHandler.registerAgain(mMsgListener);
        mMsgHandler.sendEmptyMessage(what);
    }

    public final void sendEmptyMessageDelayed(int what, long delayed){
        if(mMsgHandler == null) {
            mMsgHandler = new MessageHandler(Looper.getMainLooper());
        }
        mMsgHandler.registerAgain(mMsgListener);
        mMsgHandler.sendEmptyMessageDelayed(what, delayed);
    }

    /**
     * The resume, pause and stop callbacks do nothing here and leave the handler in place.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause(){
    }

    @Override
    public void onStop(){
    }

    @Override
    public void onDestroy(){
        // Unregisters and clears this view's handler; its next send builds a new one.
        if(mMsgHandler != null) {
            mMsgHandler.unregister();
            mMsgHandler = null;
        }
    }
}
