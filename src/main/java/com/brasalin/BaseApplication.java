/*
 * Application subclass whose only constructor calls the superclass and adds no behaviour.
 */
package com.brasalin;

import android.app.Application;

public class BaseApplication extends Application {

  public BaseApplication() {
    super();
  }
}
