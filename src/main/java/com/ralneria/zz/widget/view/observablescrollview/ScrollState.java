package com.ralneria.zz.widget.view.observablescrollview;

/**
 * State of ScrollView
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN,
    ;
}
