/*
 * Callback that receives a package name when an app is installed or removed.
 */
package com.peltaren.lib.allinone.pkg;

public interface IPkgChangeListener {

    void onPkgInstalled(String pkgName);

    void onPkgRemoved(String pkgName);
}
