/*
 * Hosts the field screen whose degree labels show rotate, roll and tilt values. Once the activity
 * exists, it turns the setup-wizard flag off, refreshes the shared container UI, starts the image
 * builder on the field container and sizes the three degree labels. continueTBuilder takes the
 * container's measured width and height and builds the TTTBuilder that sets up the field and its
 * touch handling. tttBuilder stays null until that method runs.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TTTFragment extends Fragment {

    private MainActivity mainActivity;
    private TTTFragmentInterface interfaceImplementor;
    private boolean METHOD_TRACE_DEBUGGING = false;
    public int ttt_rotate_pos = 0;
    public int ttt_roll_pos = 0;
    public int ttt_tilt_pos = 0;

    private TTTBuilder tttBuilder;


    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // The host activity must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) activity;

        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");

        return inflater.inflate(R.layout.fragment_ttt, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");


        // The flag is cleared before updateContainersUI so the refresh sees the state without the
        // wizard.
        mainActivity.mGlobals.isUsingSetupWizard = false;
        mainActivity.mGlobals.updateContainersUI();

        // Start the Image Builder
        mainActivity.mGlobals.beginImageBuilder(R.id.tttFieldContainer);

        setupSizing();
    }

    private void setupSizing(){
        mainActivity.mGlobals.setTextSize(R.id.tttFieldRotDegree, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.tttFieldRolDegree, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.tttFieldTilDegree, R.dimen.text_size_m);
    }

    /**
     * Each call builds a new TTTBuilder and replaces the previous one. The test size must be
     * assigned before setupField and fieldTouchListener run, since the builder is given its
     * dimensions only through these fields.
     */
    public void continueTBuilder(int containerWidth, int containerHeight) {

        tttBuilder = new TTTBuilder(mainActivity, (TextView) mainActivity.findViewById(R.id.tttFieldRotDegree), (TextView) mainActivity.findViewById(R.id.tttFieldRolDegree), (TextView) mainActivity.findViewById(R.id.tttFieldTilDegree), (RelativeLayout) mainActivity.findViewById(R.id.tttFieldContainer));
        tttBuilder.testWidth = containerWidth;
        tttBuilder.testHeight = containerHeight;
        tttBuilder.setupField();
        tttBuilder.fieldTouchListener();
    }

    public interface TTTFragmentInterface
    {
        void fromTTTFragment(String functionType, byte[] dataArray);
    }
}
