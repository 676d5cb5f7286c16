package com.alnolix.protocol.millennium.apw;

/**
 * This class represents the common functions for reply frames.
 */
public interface ReplyFrame
{
}
