// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.MessageBody): in-memory, for running under Robolectric.
package com.easemob.chat;

/**
 * Common supertype of the message bodies.
 */
public abstract class MessageBody {
}
