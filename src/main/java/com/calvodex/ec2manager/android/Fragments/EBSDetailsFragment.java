/*
 * Shows the fields of one EBS volume taken from the fragment arguments. onCreate reads the volume,
 * onCreateView looks up the text views through initViews, and onViewCreated copies the volume's
 * values into them. That order is needed because setEbsDetails uses both the volume and the views.
 * The options menu is replaced by the main menu, and the action bar is titled for EBS details.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.modal.EBSVolume;

public class EBSDetailsFragment extends BaseFragment {

    /**
     * One text view per volume field, filled by setEbsDetails.
     */
    TextView volumeId,capacity,created,state,volumeType,zone,iops,device,attachTime,instanceId,snapshot;
    EBSVolume ebsVolume;
    /**
     * Kept across onCreateView calls so the same inflated layout is reused.
     */
    public View view;

    /**
     * Used when the system recreates the fragment; the arguments it had are restored with it.
     */
    public EBSDetailsFragment() {
    }

    /**
     * The intent must carry an EBSVolume under the key "ebsObject". Its extras become the fragment
     * arguments, which onCreate reads the volume from.
     */
    public EBSDetailsFragment(Intent intent) {
        setArguments(intent.getExtras());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before this runs; otherwise getArguments() returns null and this
        // line throws.
        ebsVolume = (EBSVolume) getArguments().getSerializable("ebsObject");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Reuses the inflated view; an existing view is first detached from its previous parent, if
        // it still has one (coming back from the back stack it has none).
        if(view == null){
            view = inflater.inflate(R.layout.ebs_details_fragment,null,false);

        } else if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }


        // Runs on every call, including reuse, and looks the same views up again.
        initViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so initViews has already set every field that
        // setEbsDetails writes to.
        setEbsDetails();
    }

    private void setEbsDetails() {
        volumeId.setText(ebsVolume.getEbsVolumeId());
        capacity.setText(ebsVolume.getEbsCapacity());
        created.setText(ebsVolume.getEbsDateCreated());
        state.setText(ebsVolume.getEbsState());
        volumeType.setText(ebsVolume.getEbsVolumeType());
        snapshot.setText(ebsVolume.getSnapShot());
        zone.setText(ebsVolume.getZone());
        iops.setText(ebsVolume.getIops());
        device.setText(ebsVolume.getDevice());
        attachTime.setText(ebsVolume.getAttachTime());
        instanceId.setText(ebsVolume.getInstanceId());
    }

    private void initViews() {

        volumeId = (TextView) view.findViewById(R.id.tvEbsVolumeId);
        capacity = (TextView) view.findViewById(R.id.tvEbsCapacity);
        created = (TextView) view.findViewById(R.id.tvEbsCreated);
        state = (TextView) view.findViewById(R.id.tvEbsState);
        volumeType = (TextView) view.findViewById(R.id.tvEbsVolumeType);
        snapshot = (TextView) view.findViewById(R.id.tvEbsSnapshot);
        zone= (TextView) view.findViewById(R.id.tvEbsZone);
        iops = (TextView) view.findViewById(R.id.tvEbsIOPS);
        device = (TextView) view.findViewById(R.id.tv_ebs_details_device_name);
        attachTime = (TextView) view.findViewById(R.id.tvEbsAttachTime);
        instanceId = (TextView) view.findViewById(R.id.tvEbsInstanceId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items that other menus added to this one before the main menu is inflated.
        menu.clear();
        initActionBar();
        inflater.inflate(R.menu.main, menu);
    }

    private void initActionBar() {
        // The host must be a DetailsBaseActivity, or this cast throws.
        ActionBar actionBar = ((DetailsBaseActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.ebs_details));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
}
