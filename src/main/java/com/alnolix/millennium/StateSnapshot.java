/*
 * Marker interface, with no methods, for serializable state snapshot types.
 */
package com.alnolix.millennium;

import java.io.Serializable;

public interface StateSnapshot extends Serializable
	{
	}
