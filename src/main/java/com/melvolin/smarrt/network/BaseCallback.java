/*
 * Empty marker type that ActionCallback, ApiLifecycle and RefreshCallback extend.
 */
package com.melvolin.smarrt.network;

public interface BaseCallback {
}
