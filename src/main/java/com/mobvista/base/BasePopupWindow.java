/*
 * Abstract PopupWindow subclass that adds no fields or methods of its own.
 */
package com.mobvista.base;

import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
}
