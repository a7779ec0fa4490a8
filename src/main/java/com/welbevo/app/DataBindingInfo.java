/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package com.welbevo.app;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
