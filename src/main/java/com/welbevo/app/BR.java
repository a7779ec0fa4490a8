/*
 * Fixed integer ids for the data-binding variable names used by the app's layouts, numbered 0 to
 * 13; DataBinderMapperImpl maps the same numbers back to these names.
 */
package com.welbevo.app;

public class BR {
  public static final int _all = 0;

  public static final int Presenter = 1;

  public static final int content = 2;

  public static final int dialogContent = 3;

  public static final int dialogHandler = 4;

  public static final int idcardinfo = 5;

  public static final int img_src = 6;

  public static final int isEditable = 7;

  public static final int presenter = 8;

  public static final int testBtn = 9;

  public static final int testDeadline = 10;

  public static final int testHint = 11;

  public static final int testResult = 12;

  public static final int userinfo = 13;
}
