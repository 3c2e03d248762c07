package com.startapp.android.publish;

/**
 * Stand-in for StartApp's ad base class.
 */
public class Ad {
}
