package com.syterix.mylibpagemanager.lib;

/**
 * The application of a program built on the page system; quitApp() ends it.
 */
public abstract class MyApplication extends IApplication {
}
