/*
 * Shows the commands screen. Once the activity is created, it sizes the containers, styles the
 * layout's GridView and fills it through ImageAdapter. requestResetAlignment sends the
 * set-alignment command to the targeted minis.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

// display the grid of command buttons
public class CommandsFragment extends Fragment {
    // Variables
    private MainActivity mainActivity;
    private boolean METHOD_TRACE_DEBUGGING = false;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be MainActivity; any other host throws ClassCastException here.
        mainActivity = (MainActivity) activity;
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
        return inflater.inflate(R.layout.fragment_commands, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
        setupUIElements();
    }

    private void setupUIElements() {
        // Containers are updated before the grid is looked up and styled, mirroring the order in
        // the calibrate screen.
        mainActivity.mGlobals.updateContainersUI();

        GridView gridview = (GridView) mainActivity.findViewById(R.id._gridview);
        gridview.setBackgroundColor(mainActivity.mColors.WHITE);
        // Three columns with STRETCH_COLUMN_WIDTH share whatever width is left after the 50 px
        // gaps; the spacing and padding values are raw pixels, not dp.
        gridview.setNumColumns(3);
        gridview.setColumnWidth(GridView.AUTO_FIT);
        gridview.setVerticalSpacing(50);
        gridview.setHorizontalSpacing(50);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // With clipToPadding off, the 50 px top padding is only the starting offset, and items
        // scroll through it instead of being cut off at its edge.
        gridview.setClipToPadding(false);
        gridview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        gridview.setPadding(0, 50, 0, 0);
        gridview.setAdapter(new ImageAdapter(mainActivity));
    }

    /**
     * Unlike the calibrate button, this sends without first checking num_targeted_machines.
     */
    public void requestResetAlignment() {
        // reset alignment command, broadcast to all targeted minis
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_SET_ALIGNMENT_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
    }

}
