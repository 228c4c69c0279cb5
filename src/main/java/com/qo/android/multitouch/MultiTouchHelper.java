/*
 * Creates the multitouch engine by loading and instantiating MultiTouchEngine by class name,
 * letting failures propagate.
 */
package com.qo.android.multitouch;

public class MultiTouchHelper {

  public static QOMTEngine getEngine() throws IllegalAccessException, InstantiationException, ClassNotFoundException
  {
    return (QOMTEngine) Class.forName("com.qo.android.multitouch.google.MultiTouchEngine").newInstance();
  }

}
