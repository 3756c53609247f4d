package com.sylatia.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Single-consumer FIFO queue. List changes run on a background HandlerThread and handling is
 * dispatched to the main thread. Only one object is current at a time, and nothing new is dequeued
 * until triggerNextEvent or readdEvent clears it.
 */
public class ConsumableQueue {
    private Handler mHandler;
    private final Handler mMainHandler;
    private ArrayList<Object> mEventList = new ArrayList<Object>();
    private ObjectHandler mObjectHandler;
    private Object mCurrentObjBeingHandled = null;

    public ConsumableQueue(ObjectHandler objectHandler) {
        mObjectHandler = objectHandler;
        HandlerThread handlerThread = new HandlerThread("QueueHandlerThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    private void triggerQueueHandler() {
        mHandler.post(new Runnable() {
            @Override public void run() {
                // The null check on the current object keeps a second item from starting while one
                // is still being handled.
                if (mEventList.size()>0 && mCurrentObjBeingHandled==null) {
                    //pop first object in the list
                    mCurrentObjBeingHandled = mEventList.get(0);
                    mEventList.remove(0);
                    //do our callback on main thread
                    mMainHandler.post(new Runnable() {
                        @Override public void run() {
                            // Reads the field when it runs, not when it was posted, so it handles
                            // whatever is current at that moment.
                            mObjectHandler.handleObject(mCurrentObjBeingHandled);
                        }
                    });
                }
            }
        });
    }

    public void add(final Object obj) {
        mHandler.post(new Runnable() {
            @Override public void run() {
                mEventList.add(obj);
                triggerQueueHandler();
            }
        });
    }

    /**
     * Appends the current object to the tail and releases it, so the queue goes on, with it
     * behind the rest, when the next object is added.
     */
    public void readdEvent() {
        //Add event back to queue and release it
        mHandler.post(new Runnable() {
            @Override public void run() {
                mEventList.add(mCurrentObjBeingHandled);
                mCurrentObjBeingHandled = null;
            }
        });
    }

    /**
     * Re-runs the handler on the same object without touching the list.
     */
    public void triggerCurrentEvent() {
        //retrigger same event without changing anything else
        mMainHandler.post(new Runnable() {
            @Override public void run() {
                mObjectHandler.handleObject(mCurrentObjBeingHandled);
            }
        });

    }

    public void triggerNextEvent() {
        //release the current event and handle the next one
        mHandler.post(new Runnable() {
            @Override public void run() {
                mCurrentObjBeingHandled = null;
                triggerQueueHandler();
            }
        });
    }

    public interface ObjectHandler{
        public void handleObject(Object obj);
    }
}
