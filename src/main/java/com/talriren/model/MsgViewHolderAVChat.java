package com.talriren.model;

/**
 * The chat row for audio and video call messages, registered by SessionHelper.
 */
public class MsgViewHolderAVChat {
}
