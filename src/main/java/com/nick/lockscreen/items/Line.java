/*
 * An empty class with no fields or methods.
 */
package com.nick.lockscreen.items;

public class Line {
}
