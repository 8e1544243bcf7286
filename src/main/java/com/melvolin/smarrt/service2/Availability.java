/*
 * Declares three lowercase availability states that carry no fields or behaviour of their own.
 */
package com.melvolin.smarrt.service2;

public enum Availability {
	available,
	suspended,
	unavailable
}
