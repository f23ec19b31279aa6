/*
 * Computes the button's shown position as the value from a_2.b minus 24 dp and its hidden position
 * as that value plus three heights; when animate is set, it passes the hidden position to a_2.b
 * and then calls show().
 */
package com.support.libs.views;

import com.a.c.a_2;
import com.support.libs.utils.CommonUtils;

class ButtonFloatPositioner implements Runnable {

    final ButtonFloat buttonFloat;
    final boolean animate;

    ButtonFloatPositioner(ButtonFloat buttonFloat, boolean animate) {
        this.buttonFloat = buttonFloat;
        this.animate = animate;
    }

    @Override
    public void run() {
        buttonFloat.showPosition = a_2.b(buttonFloat) - CommonUtils.dpToPx(24.0F, buttonFloat.getResources());
        buttonFloat.hidePosition = a_2.b(buttonFloat) + buttonFloat.getHeight() * 3;
        if (animate) {
            a_2.b(buttonFloat, buttonFloat.hidePosition);
            buttonFloat.show();
        }
    }

}
