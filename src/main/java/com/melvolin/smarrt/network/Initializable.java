/*
 * Contract with one start() method, standing apart from the callback and listener hierarchies.
 */
package com.melvolin.smarrt.network;

public interface Initializable {

  void start();

}
