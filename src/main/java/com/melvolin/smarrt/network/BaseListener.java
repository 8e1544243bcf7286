/*
 * Empty marker type extended by listener interfaces such as DismissListener and MapListener.
 */
package com.melvolin.smarrt.network;

public interface BaseListener {
}
