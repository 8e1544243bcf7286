package com.melvolin.smarrt.ui.content;

import java.io.Serializable;

/**
 * Base type for content items parsed from the server.
 */
public class Item implements Serializable {

}
