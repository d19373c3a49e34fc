/*
 * Holds one redraw flag. setValue stores it, marks the object changed and notifies observers with
 * no argument, so observers read getValue.
 */
package com.calvodex.ec2manager.android.utils;

import java.util.Observable;

public class ObservableValue extends Observable{

    private boolean reDraw;

    public ObservableValue(){}

    public ObservableValue(boolean reDraw){
        this.reDraw = reDraw;
    }

    public void setValue(boolean reDraw){
        this.reDraw = reDraw;
        setChanged();
        notifyObservers();
    }

    public boolean getValue(){
        return reDraw;
    }
}
