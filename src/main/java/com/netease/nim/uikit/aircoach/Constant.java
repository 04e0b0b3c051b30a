/*
 * Declares an empty public class with no fields or methods.
 */
package com.netease.nim.uikit.aircoach;

public class Constant {
}
