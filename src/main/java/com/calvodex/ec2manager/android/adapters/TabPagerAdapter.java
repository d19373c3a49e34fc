/*
 * Supplies five metric pages, in the order CPU, network in, network out, disk read and disk write,
 * with titles from getPageTitle. Each page getItem makes that is an Observer is added to one
 * ObservableValue. destroyItem removes it again. As a result, updateFragments passes its boolean
 * to whichever pages the pager holds at that moment.
 */
package com.calvodex.ec2manager.android.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calvodex.ec2manager.android.ViewPagerFragments.CPU;
import com.calvodex.ec2manager.android.ViewPagerFragments.DiskRead;
import com.calvodex.ec2manager.android.ViewPagerFragments.DiskWrite;
import com.calvodex.ec2manager.android.ViewPagerFragments.NetworkIn;
import com.calvodex.ec2manager.android.ViewPagerFragments.NetworkOut;
import com.calvodex.ec2manager.android.utils.ObservableValue;

import java.util.Observer;

public class TabPagerAdapter extends FragmentStatePagerAdapter{
    private DiskWrite diskwrite;
    private DiskRead diskread;
    private CPU cpu;
    private NetworkIn netin;
    private NetworkOut netout;
    Fragment fragment ;
    String metricName;
    /**
     * Shared by all pages; pages join it in getItem and leave it in destroyItem.
     */
    private ObservableValue mObservers = new ObservableValue(true);
    static int pos;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        pos = position;
        Fragment fragment;
                // Cases 0, 1, 3 and 4 build a new fragment on every call, while position 2 reuses
                // the NetworkOut in its field once one exists. Any other position returns null.
                switch (position) {
                case 0: 
                        cpu = new CPU();  
                    fragment = cpu;
                    if(cpu instanceof Observer){
                        mObservers.addObserver(cpu);
                        }
                    break;
                case 1: 
                        netin = new NetworkIn(); 
                    fragment = netin;
                    if(netin instanceof Observer){
                    mObservers.addObserver(netin);
                    }
                    break;
                case 2: 
                    if(netout == null)
                        netout = new NetworkOut();  
                    fragment = netout; 
                    if(netout instanceof Observer){
                    mObservers.addObserver(netout);
                    }
                    break;
                case 3: 
                        diskread = new DiskRead();
                    fragment = diskread;
                    if(diskread instanceof Observer){
                        mObservers.addObserver(diskread);
                        }
                    break;
                case 4: 
                        diskwrite = new DiskWrite(); 
                    fragment = diskwrite;
                    if(diskwrite instanceof Observer){
                        mObservers.addObserver(diskwrite);
                        }
                    break;
                default:
                    fragment = null;
                    break;
                }
                return fragment;
            }
    @Override
    public int getCount() {
        // Matches the five cases in getItem and getPageTitle.
        return 5;
    }
    /**
     * Sets the value first, then notifies each page still registered.
     */
    public void updateFragments(boolean value){
        mObservers.setValue(value);
        mObservers.notifyObservers();
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Unregisters the page so one the pager has dropped gets no more updates; the cast expects
        // each page to be an Observer.
        mObservers.deleteObserver((Observer) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    return super.instantiateItem(container, position);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        String tabTitle = "";
        switch (position) {
        case 0: 
            tabTitle = "CPU UTILIZATION";       
            break;
        case 1: 
            tabTitle = "NETWORK IN";
            break;
        case 2: 
            tabTitle = "NETWORK OUT";
            break;
        case 3: 
            tabTitle = "DISK READ";
            break;
        case 4: 
            tabTitle = "DISK WRITE";
            break;
        }
        return tabTitle;
    }
    @Override
    public Parcelable saveState() {
        return null;
    }
    
}
