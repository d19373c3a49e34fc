/*
 * Draws a line graph of one instance's outbound network values over a chosen time window, as one
 * page of a swipeable details screen. DetailsBaseActivity provides the per-window value lists and
 * timestamp lists, and the window index comes from the static SwipeMainFragment.selectedInterval,
 * which the pages share. populateGraphView shows a loading panel until the selected list exists,
 * an empty panel if the window has no timestamps, and otherwise a new LineGraphView. It runs from
 * onCreateView, populate and the Observer callback. The flag first decides whether a call may
 * redraw a graph that is already on screen.
 */
package com.calvodex.ec2manager.android.ViewPagerFragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class NetworkOut extends Fragment implements View.OnClickListener, Observer{
    /**
     * Root view of this page, null until onCreateView runs. populate and update pass it to
     * populateGraphView.
     */
    View nout;
    int selectedColor = 0xFFFFA500;
    Intent i;
    BroadcastReceiver receiver;
    boolean serviceRunning = false;
    boolean clickedOnce = false;
    boolean isViewShown = false;
    ArrayList<Long> time ;
    String insId;
    GraphView.GraphViewData[] data;
    LinearLayout layout;
    Button live,day,week,week2;
    static int minViewportSize = 1200000;
    long t;
    private LineGraphView graphView;
    /**
     * Value lists indexed by interval: 0 live, 1 day, 2 week, 3 two weeks.
     */
    List<ArrayList<Double>> list = new ArrayList<ArrayList<Double>>();
    LinearLayout emptyView;
    /**
     * When true, populateGraphView redraws even if a graph is already shown, then clears the flag.
     */
    boolean first=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        first = true;
        nout = inflater.inflate(R.layout.netout_frag, container, false);
        // Returns false, so touches are never consumed here and reach the views and pager below.
        nout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        time = new ArrayList<Long>();

        // The page stays disabled until setUserVisibleHint reports it as visible.
        nout.setEnabled(false);
        insId = ((DetailsBaseActivity) getActivity()).sendIntent().getInstanceId();
        layout = (LinearLayout) nout.findViewById(R.id.graph1);
        emptyView = (LinearLayout) nout.findViewById(R.id.emptyView);
        nout.setEnabled(false);
        populateGraphView(nout);
        return nout;
    }

    /**
     * Public way in for other classes, since populateGraphView is private.
     */
    public void populate(){
        populateGraphView(nout);
    };

    /**
     * Runs when the pager shows or hides this page. The activity's four interval buttons are found
     * once, then pointed at this fragment each time it becomes visible. A button keeps a single
     * click listener, so the page shown last receives the clicks.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {

            if(nout!=null){
                first = true;
                nout.bringToFront();
                nout.setEnabled(true);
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

            if(nout!=null)
                nout.setEnabled(false);
        }
    }

    /**
     * The parameter shadows the nout field, so every lookup in this method uses the view passed
     * in.
     */
    private void populateGraphView(View nout){
        int i = SwipeMainFragment.selectedInterval;
        list = ((DetailsBaseActivity)getActivity()).sendIntent().getnetoutList();
        // Skip redrawing once the graph is shown, unless a refresh was requested
        if(first){
            first = false;
        }
        else if((nout.findViewById(R.id.loadingPanel)).getVisibility() == View.GONE ){
            if(!first)
            return;
            first = false;
        }
        // The list for interval i exists only when size is at least i + 1. With i = 3 and three
        // lists, 3 < 4 keeps the loading panel shown.
        if(list.size()<i+1){
            nout.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        }

        else {
            nout.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            graphView = new LineGraphView(getActivity(), "");
            double y = 0L;
            double start = 0L;
            double end = 0L;

            Calendar mCalendar = Calendar.getInstance();
            // start is end minus the window span. Because each factor chain ends in 1000L, the
            // product is a long: 7,200,000 ms for two hours and 1,209,600,000 for fourteen days.
            end = mCalendar.getTimeInMillis();

            switch (i) {
                case 0:
                    start = end - 2 * 3600 * 1000L;
                    time = ((DetailsBaseActivity) getActivity()).sendIntent().getLiveTime();
                    break;

                case 1:
                    start = end - 24 * 3600 * 1000L;
                    time = ((DetailsBaseActivity) getActivity()).sendIntent().getDayTime();
                    break;
                case 2:
                    start = end - 7 * 24 * 3600 * 1000L;
                    time = ((DetailsBaseActivity) getActivity()).sendIntent().getWeekTime();
                    break;

                case 3:
                    start = end - 14 * 24 * 3600 * 1000L;
                    time = ((DetailsBaseActivity) getActivity()).sendIntent().getWeek2Time();
                    break;

                default:
                    break;
            }
            // An empty timestamp list clears any old graph and shows the empty panel.
            if (time.size() == 0) {
                layout.removeAllViews();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                // The viewport starts at start and spans end - start, so the whole window is
                // visible at first.
                graphView.setViewPort(start, end - start);
                graphView.setInitialXBounds(start, end);
                // Sized by the number of values; the loop below fills one entry per timestamp,
                // matching the two lists by position.
                data = new GraphView.GraphViewData[list.get(i).size()];

                try {
                    for (int x = 0; x < time.size(); x++) {
                        y = list.get(i).get(x);
                        data[x] = new GraphView.GraphViewData(time.get(x), y);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                GraphView.GraphViewData[] tdata = new GraphView.GraphViewData[data.length];
                for (int x = 0; x < tdata.length; x++) {
                    tdata[x] = data[x];
                }

                graphView.setDrawBackground(true);
                graphView.setBackgroundColor(Color.rgb(0, 0, 0));

                graphView.removeAllSeries();
                graphView.addSeries(new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(getResources().getColor(R.color.graph_border), (int) ((DetailsBaseActivity) getActivity()).convertDpToPixels(1)), data));


                graphView.getGraphViewStyle().setTextSize((float) ((DetailsBaseActivity) getActivity()).convertDpToPixels(8));
                graphView.getGraphViewStyle().setNumVerticalLabels(6);
                graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.CENTER);
                graphView.getGraphViewStyle().setGridColor(0);
                graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.graph_labels));
                graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.graph_labels));

                // The graph container is looked up again in the passed view, and its children are
                // replaced by the fresh graph.
                LinearLayout layout = (LinearLayout) nout.findViewById(R.id.graph1);
                layout.removeAllViews();

                layout.addView(graphView);
            }
        }
    }

    /**
     * Clears the highlight on every button, marks the clicked one with the selected_time_int
     * colour and stores its interval. Only then does it ask the activity to update its fragments,
     * so pages that repopulate read the new window.
     */
    @Override
    public void onClick(View view) {
        first = true;
        refreshViews();
        view.setBackgroundColor(0xFFFF99);

        switch(view.getId()){
            case R.id.bLive:
                // A static field, so this choice also changes which window any other graph page
                // draws next.
                SwipeMainFragment.selectedInterval = 0;
                live.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
                break;
            case R.id.bDay:
                SwipeMainFragment.selectedInterval = 1;
                day.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
                break;
            case R.id.bWeek:
                week.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
                SwipeMainFragment.selectedInterval = 2;
                break;
            case R.id.b2Weeks:
                week2.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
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
     * Observer callback. The ObservableValue's boolean is copied into first, so true forces a
     * redraw and false defers to the early-return check. The graph is then repopulated for the
     * current interval.
     */
    @Override
    public void update(Observable observable, Object o) {
        first = ((ObservableValue)observable).getValue();
        populateGraphView(nout);
    }
}
