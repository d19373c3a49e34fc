/*
 * Draws a line graph of one instance's inbound network values over a chosen time window, as one
 * page of a swipeable details screen. The hosting DetailsBaseActivity supplies a value list and a
 * timestamp list for each window. populateGraphView reads the window from the static
 * SwipeMainFragment.selectedInterval and then builds a LineGraphView or shows a loading or empty
 * panel. The four interval buttons belong to the activity, and this fragment takes them over when
 * it becomes visible. The boolean first controls redraws: onCreateView, visibility changes, clicks
 * and the Observer callback set it, and populateGraphView clears it.
 */
package com.calvodex.ec2manager.android.ViewPagerFragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.SwipeMainFragment;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.utils.ObservableValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NetworkIn extends Fragment implements View.OnClickListener, Observer{

    static int minViewportSize = 1200000;
    public View netinView;
    /**
     * One value list per time window, indexed by selectedInterval (0 live, 1 day, 2 week, 3 two
     * weeks). It is replaced from the activity on every populateGraphView call.
     */
    List<ArrayList<Double>> list = new ArrayList<ArrayList<Double>>();
    Intent i;
    BroadcastReceiver receiver;
    int selectedColor = 0xFFFF5B5B;

    boolean serviceRunning = false;
    boolean clickedOnce = false;
    /**
     * Timestamps in milliseconds for the selected window, matched to the values by position and
     * used as the graph's x values.
     */
    ArrayList<Long> time ;
    String insId;
    LinearLayout layout;
    GraphView.GraphViewData[] data;
    Button live,day,week,week2;
    boolean isViewShown;
    LinearLayout emptyView;
    long t;
    private LineGraphView graphView;
    /**
     * While true, the next populateGraphView call draws even if a graph is already on screen.
     */
    boolean first=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Set so that the first populate after the view is created always draws.
       first = true;

        netinView = inflater.inflate(R.layout.netin_frag, container, false);
        // getActivity() must be a DetailsBaseActivity, or this cast throws.
        insId = ((DetailsBaseActivity)getActivity()).sendIntent().getInstanceId();
        layout = (LinearLayout) netinView.findViewById(R.id.graph1);
        emptyView = (LinearLayout) netinView.findViewById(R.id.emptyView);
        // Starts disabled; setUserVisibleHint enables it only while this page is the one shown.
        netinView.setEnabled(false);

        time = new ArrayList<Long>();

        populateGraphView(netinView);
        return netinView;
    }

    public void populate(){
        populateGraphView(netinView);
    }
    /**
     * Runs when the pager shows or hides this page. The buttons are looked up once in the
     * activity's layout and get this fragment as their listener each time it becomes visible. A
     * View holds only one click listener, so the page shown most recently handles the interval
     * buttons.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {

            if(netinView!=null){
                // Forces the next populate to redraw, so the page matches the window currently
                // selected.
                first=true;
                netinView.bringToFront();
                netinView.setEnabled(true);
            }
            if(live==null){
                live = (Button) getActivity().findViewById(R.id.bLive);
                day = (Button) getActivity().findViewById(R.id.bDay);
                week = (Button) getActivity().findViewById(R.id.bWeek);
                week2 = (Button) getActivity().findViewById(R.id.b2Weeks);
            }


            live.setOnClickListener(this);
            day.setOnClickListener(this);
            week.setOnClickListener(this);
            week2.setOnClickListener(this);
        } else {
            if(netinView!=null)
                netinView.setEnabled(false);
        }
    }
    public void populateGraphView(View v){

        int i=SwipeMainFragment.selectedInterval;
        list = ((DetailsBaseActivity)getActivity()).sendIntent().getnetinList();
        // Skip redrawing once the graph is shown, unless a refresh was requested
        if(first){
            first = false;
        }
        else if((v.findViewById(R.id.loadingPanel)).getVisibility() == View.GONE ){
            if(!first)
            return;
            first = false;
        }

        // Waits for data. For example, with interval 2 selected and only two lists loaded, size 2
        // < 3, so the loading panel stays visible.
        if(list.size()<i+1){
            v.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        }

        else{
            v.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            graphView = new LineGraphView(getActivity(), "");

            double y=0;

            double start = 0 ;
            double end = 0 ;
            Calendar mCalendar = Calendar.getInstance();
            // The window ends now and reaches back a fixed span: 7,200,000 ms for live, 86,400,000
            // for a day, 604,800,000 for a week and 1,209,600,000 for two weeks.
            end = mCalendar.getTimeInMillis();

            switch(i){
                case 0:
                    start = end - 2*3600*1000;
                    time = ((DetailsBaseActivity)getActivity()).sendIntent().getLiveTime();
                    break;

                case 1:
                    start = end - 24*3600*1000;
                    time = ((DetailsBaseActivity)getActivity()).sendIntent().getDayTime();
                    break;
                case 2:
                    start = end - 7*24*3600*1000;
                    time = ((DetailsBaseActivity)getActivity()).sendIntent().getWeekTime();
                    break;

                case 3:
                    start = end - 14*24*3600*1000;
                    time = ((DetailsBaseActivity)getActivity()).sendIntent().getWeek2Time();
                    break;


                default:
                    break;
            }
            // With no timestamps there is nothing to plot, so the previous graph is removed and
            // the empty panel shown.
            if(time.size() == 0){
                layout.removeAllViews();
                emptyView.setVisibility(View.VISIBLE);
            }

            else {
                emptyView.setVisibility(View.GONE);
                // The array is sized by the value count, but the loop runs over the timestamp
                // count and pairs the two by index.
                data = new GraphView.GraphViewData[list.get(i).size()];

                try{
                    for (int x = 0; x < time.size(); x++) {
                        y = list.get(i).get(x);
                        data[x] = new GraphView.GraphViewData(time.get(x), y);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }


                // The viewport covers exactly the window: it starts at start and spans end -
                // start.
                graphView.setViewPort(start,end-start);
                graphView.setInitialXBounds(start,end);
                graphView.setDrawBackground(true);
                graphView.setBackgroundColor(Color.rgb(0, 0, 0));

                graphView.removeAllSeries();
                graphView.addSeries(new GraphViewSeries("",new GraphViewSeries.GraphViewSeriesStyle(getResources().getColor(R.color.graph_border), (int)((DetailsBaseActivity)getActivity()).convertDpToPixels(1)), data));
                graphView.computeScroll();
                graphView.getGraphViewStyle().setTextSize((float) ((DetailsBaseActivity)getActivity()).convertDpToPixels(8));
                graphView.getGraphViewStyle().setNumVerticalLabels(6);
                graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.CENTER);
                graphView.getGraphViewStyle().setGridColor(0);
                graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.graph_labels));
                graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.graph_labels));

                graphView.setScrollable(true);
                graphView.setScalable(true);

                try {
                    // The container is fetched again from the passed view, and its old children
                    // are replaced by the new graph. A NullPointerException here is swallowed and
                    // leaves the container as it was.
                    LinearLayout layout = (LinearLayout) v.findViewById(R.id.graph1);
                    layout.removeAllViews();

                    layout.addView(graphView);
                }catch(NullPointerException e){

                }

            }



        }
    }

    /**
     * Sets first and stores the new interval before asking the activity to update its fragments.
     * Any page that repopulates in response therefore redraws with the new window.
     */
    @Override
    public void onClick(View view) {
        // Resets all four buttons to the idle colour before the clicked one is highlighted.
        refreshViews();
        first=true;
        view.setBackgroundColor(0xFFFF99);
        switch(view.getId()){
            case R.id.bLive:
                // selectedInterval is a static field of SwipeMainFragment, so every graph page
                // that reads it shares this choice.
                SwipeMainFragment.selectedInterval = 0;
                live.setBackgroundColor(0xFF398EB5);
                break;
            case R.id.bDay:
                SwipeMainFragment.selectedInterval = 1;
                day.setBackgroundColor(0xFF398EB5);
                break;
            case R.id.bWeek:
                week.setBackgroundColor(0xFF398EB5);
                SwipeMainFragment.selectedInterval = 2;
                break;
            case R.id.b2Weeks:
                week2.setBackgroundColor(0xFF398EB5);
                SwipeMainFragment.selectedInterval = 3;
                break;
        }

        ((DetailsBaseActivity)getActivity()).updateFragments(true);
    }

    private void refreshViews() {
        live.setBackgroundColor(getResources().getColor(R.color.time_int));
        day.setBackgroundColor(getResources().getColor(R.color.time_int));
        week.setBackgroundColor(getResources().getColor(R.color.time_int));
        week2.setBackgroundColor(getResources().getColor(R.color.time_int));
    }

    /**
     * Observer callback. The ObservableValue's boolean becomes first, so true forces a redraw and
     * false leaves the decision to the early-return check. The graph is then rebuilt for the
     * current interval.
     */
    @Override
    public void update(Observable observable, Object o) {
        first = ((ObservableValue)observable).getValue();
        populateGraphView(netinView);
    }
}
