/*
 * Draws one disk-read series for the current instance. The series is chosen by the static
 * SwipeMainFragment.selectedInterval (0 to 3) and paired with the matching time list; both come
 * from DetailsBaseActivity.sendIntent(). While visible, the fragment holds the activity's four
 * interval buttons and listens to them, and hiding it drops them. A click records the interval,
 * sets first and asks the activity to update its fragments. update() and populate() both redraw
 * through populateGraphView(), which skips the draw when first is false and the loading panel is
 * already hidden.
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

public class DiskRead extends Fragment implements View.OnClickListener , Observer {


	LinearLayout layout;
	Button  live;
	Button day;
	Button week;
	Button week2;
	Intent i;
	long t;
	/**
	 * 20*60*1000 = 1,200,000 ms, that is 20 minutes.
	 */
	static int minViewportSize = 20*60*1000;
	String insId;
	LinearLayout emptyView;

	LineGraphView graphView;
	GraphView.GraphViewData[] data;
	List<ArrayList<Double>> list = new ArrayList<ArrayList<Double>>();
	 ArrayList<Long> time;
	boolean serviceRunning = false;
	boolean clickedOnce= false;
	boolean isViewShown=false;
	BroadcastReceiver receiver;
	View dr;
	/**
	 * Decides whether the next populateGraphView() call may redraw an already shown graph; that
	 * call clears it.
	 */
	boolean first = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		first = true;
		// No parent is given, so the inflater does not apply the root element's layout_
		// attributes.
		dr= inflater.inflate(R.layout.diskread_frag, null,false);

        layout = (LinearLayout) dr.findViewById(R.id.graph1);
        emptyView = (LinearLayout) dr.findViewById(R.id.emptyView);
        insId = ((DetailsBaseActivity) getActivity()).sendIntent().getInstanceId();
        time = new ArrayList<Long>();
        populateGraphView(dr);

      return dr;
	}

	public void populate(){
		populateGraphView(dr);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && getActivity() != null) {
			// Showing the page sets first so that the next draw is not skipped.
			first = true;
			if(graphView == null)
				 graphView = new LineGraphView(getActivity(), "");

			// The buttons are found in the activity layout and kept until the page is hidden.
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
			week2 = null;
			week = null;
			day = null;
			live = null;
		}
	}

	/**
	 * draws series SwipeMainFragment.selectedInterval of the disk-read list; the parameter is only used to find
	 * the container at the end, while the loading panel is looked up in dr
	 */
	private void populateGraphView(View v) {
		graphView = new LineGraphView(getActivity(), "");
		int n=SwipeMainFragment.selectedInterval;
		double viewportStart=0,vpS=0;

		// The loading panel check below needs at least selectedInterval+1 series in this list.
		list = ((DetailsBaseActivity) getActivity()).sendIntent().getdiskreadList();
		// once the graph is shown, later calls do not redraw it
		if(first)
			first=false;
		else if(dr.findViewById(R.id.loadingPanel).getVisibility()==View.GONE){
			if(!first)
				return;	
			else 
				first=false;
		}	
		// With too few series, only the loading panel is shown; because it stays visible, the next
		// call passes the gate.
		if (list.size()<(n+1)){
			dr.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);	
		}else {
			dr.findViewById(R.id.loadingPanel).setVisibility(View.GONE);	
			int currentPosition = n; 	 
			Calendar cal = Calendar.getInstance();
			double cts = cal.getTimeInMillis();
			// The window ends now and reaches back 7.2E06 ms (2 hours), 8.64E07 ms (1 day),
			// 6.048E08 ms (7 days) or 1.2096E09 ms (14 days) for cases 0 to 3.
			switch (currentPosition) {

			case 0:
				viewportStart =cts-7.2E06;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getLiveTime();
				break;
			case 1:
				viewportStart = cts-8.64E07;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getDayTime();
				break;
			case 2:
				viewportStart = cts-6.048E08;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getWeekTime();
				
				break;
			case 3:
				viewportStart = cts-1.2096E09;
				vpS= viewportStart;
				time = ((DetailsBaseActivity) getActivity()).sendIntent().getWeek2Time();
				break;
			}
			// With no time stamps, the container is cleared and the empty view is shown instead of
			// a graph.
			if(time.size()==0){
				layout.removeAllViews();
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{   emptyView.setVisibility(View.GONE);
				// vpS equals viewportStart, so the width cts-viewportStart makes the viewport end
				// at now.
				graphView.setViewPort(vpS, cts-viewportStart);
				graphView.setInitialXBounds(vpS, cts);
				// The array is sized by the series, while the loop runs over the time list; entry
				// i pairs time i with value i, and any exception ends the loop and is only
				// printed.
				data = new GraphView.GraphViewData[list.get(currentPosition).size()];
				try {
					for (int i = 0; i < time.size(); i++) {
						data[i] = new GraphView.GraphViewData(time.get(i), list.get(currentPosition).get(i));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				GraphView.GraphViewData[] tdata = new GraphView.GraphViewData[data.length];
				for(int i=0;i<tdata.length;i++)
					tdata[i]= data[i];
				graphView.setDrawBackground(true);
				graphView.setBackgroundColor(Color.rgb(0, 0, 0));
				graphView.removeAllSeries();
				 
				GraphViewSeries graphSeries = new GraphViewSeries("", (new GraphViewSeries.GraphViewSeriesStyle(getResources().getColor(R.color.graph_border), (int) ((DetailsBaseActivity) getActivity()).convertDpToPixels(1))), data);
				graphView.addSeries(graphSeries);
				graphView.getGraphViewStyle().setTextSize((float) ((DetailsBaseActivity) getActivity()).convertDpToPixels(8));
				graphView.getGraphViewStyle().setNumVerticalLabels(6);
				graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.CENTER);
				graphView.setHorizontalFadingEdgeEnabled(true);
				graphView.getGraphViewStyle().setGridColor(Color.TRANSPARENT);
				graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.graph_labels));
				graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.graph_labels));
				// The container is searched in v; a NullPointerException, for v null or no graph1
				// in it, is swallowed and leaves the graph unshown.
				try{
					 
					LinearLayout layout = (LinearLayout) v.findViewById(R.id.graph1);
					layout.removeAllViews();
					layout.addView(graphView);
				}catch(NullPointerException nex){}
			}
		}
	}	  

	@Override
	public void onClick(View arg0) {
		first = true;
		refreshViews();
		// The clicked view gets this colour first, then the case for its id overwrites it with the
		// highlight.
		arg0.setBackgroundColor(0x00ffff99);

		// After the interval is stored, updateFragments(true) asks the activity to refresh its
		// pages, which redraws with first set.
		int flag = arg0.getId();
		switch (flag) {
		case R.id.bLive:
			SwipeMainFragment.selectedInterval= 0;
			live.setBackgroundColor(0xff398eb5);
			break;
		case R.id.bDay:
			SwipeMainFragment.selectedInterval= 1;
			day.setBackgroundColor(0xff398eb5);
			break;
		case R.id.bWeek:
			week.setBackgroundColor(0xff398eb5);
			SwipeMainFragment.selectedInterval= 2;
			break;
		case R.id.b2Weeks:
			week2.setBackgroundColor(0xff398eb5);
			SwipeMainFragment.selectedInterval= 3;
			break;
		}
		((DetailsBaseActivity)getActivity()).updateFragments(true);

	}

	/**
	 * Paints all four shared buttons with the unselected colour; they must be non-null, which
	 * holds while this page is visible.
	 */
	private void refreshViews() {
		int time_int = getResources().getColor(R.color.time_int);
		live.setBackgroundColor(time_int);
		day.setBackgroundColor(time_int);
		week.setBackgroundColor(time_int);
		week2.setBackgroundColor(time_int);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observable must be an ObservableValue; its value becomes first, so true forces the
		// redraw that follows.
		first = ((ObservableValue) observable).getValue();
		populateGraphView(dr);
	}
}
