/*
 * Works out the remaining range from ExtendData updates. When the info index is RANGE, the
 * extended value is divided by 10, so a raw 1234 becomes 123.4. Only a changed value notifies, and
 * other sources are ignored.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import app.protocol.DisplayType;

import java.util.Observable;
import java.util.Observer;

public class RemainRange extends Observable implements Observer {

    private double range;

    public void addDataSource(Observable observable)
    {
        observable.addObserver(this);
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        if (this.range == range)
            return;
        this.range = range;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if (observable instanceof ExtendData)
        {
            DisplayType type = ((ExtendData) observable).getInfoIndex();
            if(type == DisplayType.RANGE)
            {
                setRange(((ExtendData) observable).getExtendData() / 10.0);
            }
        }
    }
}
