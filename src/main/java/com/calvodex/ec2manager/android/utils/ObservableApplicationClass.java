package com.calvodex.ec2manager.android.utils;

import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;
import com.calvodex.ec2manager.android.modal.ExListHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

/**
 * Shared app-wide data holder. Setters swap in the new collection and notify observers with an int
 * argument: 5 for the region list, 1 for the alarm list, 2 for per-instance alarm counts. Getters
 * hand out the live collections, so changing them in place notifies no one.
 */
public class ObservableApplicationClass extends Observable {

    private ArrayList<ExListHeader> regionList = new ArrayList<>();
    private ArrayList<CloudWatchAlarmItem> alarmList = new ArrayList<>();// List of all alarms
    private HashMap<String, Integer> alarmsPerInstance = new HashMap<>();
    private HashMap<String, Set<String>> regionWiseInstances = new HashMap<>();
    private Set<String> favoriteInstances = new HashSet<>();
    private int exceptionInInstances;
    private int exceptionInAlarms;

    public ArrayList<ExListHeader> getRegionList() {
        return regionList;
    }

    public void setRegionList(ArrayList<ExListHeader> regionList) {
        this.regionList = regionList;

//        Inorder for the data changes to be effective, we have to mark
//        the observable object dirty. Then notify all the observers.
        setChanged();
        // Observers run synchronously on the calling thread before this setter returns.
        notifyObservers(5);

    }

    public ArrayList<CloudWatchAlarmItem> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(ArrayList<CloudWatchAlarmItem> alarmList) {
        this.alarmList = alarmList;
        setChanged();
        notifyObservers(1);
    }

    public HashMap<String, Integer> getAlarmsPerInstance() {
        return alarmsPerInstance;
    }

    public void setAlarmsPerInstance(HashMap<String, Integer> alarmsPerInstance) {
        this.alarmsPerInstance = alarmsPerInstance;
        setChanged();
        notifyObservers(2);
    }

    public HashMap<String, Set<String>> getRegionWiseInstances() {
        return regionWiseInstances;
    }

    /**
     * Replaces the map without notifying observers.
     */
    public void setRegionWiseInstances(HashMap<String, Set<String>> regionWiseInstances) {
        this.regionWiseInstances = regionWiseInstances;
    }

    public Set<String> getFavoriteInstances() {
        return favoriteInstances;
    }

    public void setFavoriteInstances(Set<String> favoriteInstances) {
        // Marks the object changed but does not notify; observers only hear of it at the next
        // notifyObservers call from another setter.
        setChanged();
        this.favoriteInstances = favoriteInstances;
    }

    public int getExceptionInInstances() {
        return exceptionInInstances;
    }

    public void setExceptionInInstances(int exceptionEncountered) {
        this.exceptionInInstances = exceptionEncountered;
        setChanged();
        // Observers receive the raw value itself as the argument, not a fixed code.
        notifyObservers(exceptionEncountered);
    }

    public int getExceptionInAlarms() {
        return exceptionInAlarms;
    }

    public void setExceptionInAlarms(int exceptionInAlarms) {
        this.exceptionInAlarms = exceptionInAlarms;
        setChanged();
        notifyObservers(exceptionInAlarms);
    }
}
