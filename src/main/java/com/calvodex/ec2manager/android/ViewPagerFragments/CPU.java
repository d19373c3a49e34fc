/*
 * Draws one CPU series for the current instance. The series is chosen by the static
 * SwipeMainFragment.selectedInterval (0 to 3) and paired with the matching time list; both come
 * from DetailsBaseActivity.sendIntent(). The four interval buttons belong to the activity layout,
 * so the fragment that becomes visible looks them up and registers itself as their click listener,
 * and it drops them again when hidden. A click stores the new interval, sets first and asks the
 * activity to update its fragments. As an Observer, update() copies a flag into first and redraws.
 */
package com.calvodex.ec2manager.android.ViewPagerFragments;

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

public class CPU extends Fragment  implements View.OnClickListener , Observer{

	LinearLayout layout;
	Button  live;
	Button day;
	Button week;
	Button week2;
	Intent i;
	long t;
	 String insId;
	 private LineGraphView graphView;
	 Calendar cal;
	 LinearLayout emptyView;

	/**
	 * the view this fragment created last, which populate() draws into
	 */
	View cpu;
	GraphView.GraphViewData[] data;
	List<ArrayList<Double>> list = new ArrayList<ArrayList<Double>>();
	 ArrayList<Long> time;
	 boolean isViewShown=true;
	   
 
	 /**
	  * True lets the next populateGraphView() draw even when the loading panel is already hidden;
	  * populateGraphView() clears it, onCreateView() and onClick() set it, and update() copies it
	  * from the observable.
	  */
	 boolean first=true;
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	first=true;
	    	// The container is only used for layout params; with attachToRoot false the framework
	    	// attaches the returned view itself.
	    	cpu = inflater.inflate(R.layout.cpu_frag, container, false);    
	    	emptyView = (LinearLayout) cpu.findViewById(R.id.emptyView);
	    	cal = Calendar.getInstance();
	    	insId = ((DetailsBaseActivity) getActivity()).sendIntent().getInstanceId();
	    	layout = (LinearLayout) cpu.findViewById(R.id.graph1);	
	    	time = new ArrayList<Long>();
	    	// first was set just above, so this call always passes the gate and either draws or
	    	// shows the loading panel.
	    	populateGraphView(cpu); 
	    	return cpu;
	    }
	    
	    public void populate(){
	    	populateGraphView(cpu);
	    }
	   @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);

	        // The hint can arrive while the fragment is detached, and then there is no activity in
	        // which to look up the shared buttons.
	        if (isVisibleToUser && getActivity() != null) {
	        	isViewShown=true;
	        	if(cpu != null) {
	        		cpu.bringToFront();
	        		cpu.setEnabled(true);
	        	}
				// The buttons are searched in the activity, not in cpu, and only once per visible
				// period, because hiding nulls them.
				if(live==null){
					live = (Button) getActivity().findViewById(R.id.bLive);	
					day = (Button) getActivity().findViewById(R.id.bDay);
					week = (Button) getActivity().findViewById(R.id.bWeek);
					week2 = (Button) getActivity().findViewById(R.id.b2Weeks);
				}
				// Registering again makes this fragment the listener for the shared buttons,
				// replacing whichever page registered last.
				live.setOnClickListener(this);
				day.setOnClickListener(this);
				week.setOnClickListener(this);
				week2.setOnClickListener(this);
				// Only the live interval gets its colours reset and its button highlighted here;
				// for the other intervals the buttons keep whatever colours they already have.
				if(SwipeMainFragment.selectedInterval==0){
					refreshViews();
					live.setBackgroundColor(0xff398eb5);
				}

				 
	        }else {
	        	if(cpu!=null)
	        		cpu.setEnabled(false);
	        	
	        	// Nulling the buttons forces a fresh lookup and listener registration the next
	        	// time this page is shown.
	        	week2=null;
				week=null;
				day=null;
				live=null;

	        	
	        }
	    }
	    
	 
		/**
		 * draws series SwipeMainFragment.selectedInterval (0 live, 1 day, 2 week, 3 two weeks) against the time
		 * list for the same interval
		 */
		private void populateGraphView(View cpu) {
			// The list must hold at least n+1 series for series n to be drawn.
			int n = SwipeMainFragment.selectedInterval;
			double viewportStart=0,vpS=0,vpE=0;
			graphView = new LineGraphView(getActivity(), ""); 	
			list = new ArrayList<ArrayList<Double>>();
			time = new ArrayList<Long>();

			// The series are copied into a fresh list on every call, so list never shares the
			// activity's outer list.
			list.addAll(((DetailsBaseActivity) getActivity()).sendIntent().getcpuList());
			
			// once the graph is shown, later calls do not redraw it
			if(first)
				first=false;
			else if(cpu.findViewById(R.id.loadingPanel).getVisibility()==View.GONE){
				if(!first)
					return;	
				else 
					first=false;
			}
			
			// For example, with n=2 and only two series loaded, the loading panel is shown and
			// nothing is drawn; the next call then passes the gate because the panel is visible.
			if (list.size()<(n+1)){
				cpu.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			}else {
				cpu.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				int currentPosition = n; 
				Calendar cal = Calendar.getInstance();
				double cts =vpE= cal.getTimeInMillis();
				// The window ends now and reaches back 7.2*1000*1000 = 7,200,000 ms (2 hours) for
				// live, 86,400,000 ms (1 day) for day, 604,800,000 ms (7 days) for week and
				// 1,209,600,000 ms (14 days) for two weeks.
				switch (currentPosition) {
				case 0:
					viewportStart =cts-7.2d*1000*1000;
					vpS= viewportStart;
					time.addAll(((DetailsBaseActivity) getActivity()).sendIntent().getLiveTime());
					break;
				case 1:
					viewportStart = cts-8.64d*1000*1000*10;
					vpS= viewportStart;
					time.addAll(((DetailsBaseActivity) getActivity()).sendIntent().getDayTime());
					break;
				case 2:
					viewportStart = cts-6.048d*1000*1000*100;
					vpS= viewportStart;
					time.addAll(((DetailsBaseActivity) getActivity()).sendIntent().getWeekTime());
					break;
				case 3:
					viewportStart = cts-1.2096d*1000*1000*1000;
					vpS= viewportStart;
					time.addAll(((DetailsBaseActivity) getActivity()).sendIntent().getWeek2Time());
					break;
				}
				// With no time stamps, the graph container is emptied and the empty view is shown,
				// whatever values the series holds.
				if(time.size()==0){
					layout.removeAllViews();
					emptyView.setVisibility(View.VISIBLE);
				}
				else{
					emptyView.setVisibility(View.GONE);
				// The second argument is the width, vpE-vpS, so the visible range runs from vpS up
				// to now.
				graphView.setViewPort(vpS, vpE-vpS);
			 graphView.setInitialXBounds(vpS, vpE);
			// The array is sized by the series; entry i pairs the i-th time with the i-th value,
			// and any exception ends the loop and is only printed.
			data = new GraphView.GraphViewData[list.get(currentPosition).size()];
			try {
				for (int i = 0; i < data.length; i++) {
					data[i] = new GraphView.GraphViewData(time.get(i), list.get(currentPosition).get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			 
			graphView.setDrawBackground(true);
			graphView.setBackgroundColor(Color.rgb(0, 0, 0));
			 
			graphView.removeAllSeries();
	    	graphView.addSeries(new GraphViewSeries("", (new GraphViewSeries.GraphViewSeriesStyle(getResources().getColor(R.color.graph_border), (int) ((DetailsBaseActivity) getActivity()).convertDpToPixels(1))), data));
	        graphView.getGraphViewStyle().setGridColor(Color.TRANSPARENT);
	        graphView.getGraphViewStyle().setNumVerticalLabels(6);
	        graphView.getGraphViewStyle().setTextSize((float) ((DetailsBaseActivity) getActivity()).convertDpToPixels(8));
	        graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.CENTER);
	        graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.graph_labels));
	        graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.graph_labels));
			// The container is cleared first so that it holds only the graph view built by this
			// call.
			layout.removeAllViews();
	    	layout.addView(graphView);
				}
			}
		}  

	@Override
	public void onClick(View arg0) {
		// All four buttons are reset before the switch highlights the clicked one, so exactly one
		// stays highlighted.
		refreshViews();
		first=true;
		// first is set so that the redraw started by updateFragments(true) below is not skipped by
		// the gate while the loading panel is hidden.
		int flag = arg0.getId();
		switch (flag) {
		
		case R.id.bLive:
			SwipeMainFragment.selectedInterval= 0;
			live.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			break;
		case R.id.bDay:
			SwipeMainFragment.selectedInterval= 1;
			day.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			break;
		case R.id.bWeek:
			week.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			SwipeMainFragment.selectedInterval= 2;
			break;
		case R.id.b2Weeks:
			week2.setBackgroundColor(getResources().getColor(R.color.selected_time_int));
			SwipeMainFragment.selectedInterval= 3;
			break;
		}
		((DetailsBaseActivity)getActivity()).updateFragments(true);

	}

	/**
	 * Expects all four buttons to be set; it is only called while this fragment holds them.
	 */
	private void refreshViews() {
		int time_int = getResources().getColor(R.color.time_int);
		live.setBackgroundColor(time_int);
		day.setBackgroundColor(time_int);
		week.setBackgroundColor(time_int);
		week2.setBackgroundColor(time_int);
	}

	@Override
	public void update(Observable arg0, Object data) {
		// The observable is cast to ObservableValue; true forces the following draw, and false
		// lets the gate skip it while the loading panel is hidden.
		first = ((ObservableValue) arg0).getValue();
		populateGraphView(cpu);
	}
 
}
