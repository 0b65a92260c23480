/*
 * Lists four play modes: SINGLE, TRAINING, VS and VIDEO.
 */
package com.gallero.data;

public enum PlayType {
	SINGLE, TRAINING, VS, VIDEO
}
