// Stand-in for the Smaato SOMA SDK's AdDimension under its shrunk name `c_2` (not served).
package com.smaato.soma;

public enum c_2 {
    DEFAULT
}
