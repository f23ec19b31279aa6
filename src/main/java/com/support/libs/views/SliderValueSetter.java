/*
 * Applies one fixed value to the slider through setValue when run.
 */
package com.support.libs.views;

class SliderValueSetter implements Runnable {

    final Slider slider;
    final int value;

    SliderValueSetter(Slider slider, int value) {
        this.slider = slider;
        this.value = value;
    }

    @Override
    public void run() {
        slider.setValue(value);
    }
}
