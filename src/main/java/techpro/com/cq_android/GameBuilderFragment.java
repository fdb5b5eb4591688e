/*
 * Sets up the game-builder screen by inflating its layout and, once the activity exists, preparing
 * the shared game containers and default games before starting the image builder on the field
 * container. Later, continueTBuilder creates the field editor with the given size, wires its touch
 * handling and then styles the control buttons. All work goes through the MainActivity kept from
 * onAttach, so every other method depends on that cast succeeding first.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameBuilderFragment extends Fragment {


    /**
     * When true, each lifecycle method logs "Method Started" through the activity's debug logger.
     */
    private boolean METHOD_TRACE_DEBUGGING = false;
    private TTTBuilder TBuilder;
    /**
     * The ten control buttons that setupButtons re-pads on tablets.
     */
    private final int[] controlBtnsIDs  = {R.id.gcNewBtn, R.id.gcLoadBtn, R.id.gcSaveBtn, R.id.gcDifficultyBtn,
            R.id.gcPreviousBtn, R.id.gcNextBtn, R.id.gcPlayBtn, R.id.gcPauseBtn, R.id.gcStopBtn, R.id.gcRecordBtn};

    private MainActivity mainActivity;

    private GameBuilderFragmentInterface interfaceImplementor;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a MainActivity or this cast throws; later methods reach all shared
        // state through this field.
        mainActivity = (MainActivity) activity;

        if (METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_game_builder, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");


        mainActivity.mGlobals.updateContainersUI();

        // Setup the Game containers and loads default Games
        mainActivity.mGames.setupGamesContainer();
        // Runs after setupGamesContainer so the default games have a container to go into.
        mainActivity.mGames.setupDefaultGames();

        mainActivity.mGlobals.beginImageBuilder(R.id.tttgbFieldContainer);

    }





    public void continueTBuilder(int explicitWidth, int explicitHeight) {

        // Looks the degree labels and field container up in the activity's view tree, so the
        // fragment layout must already be inflated.
        TBuilder = new TTTBuilder(mainActivity,
                    (TextView) mainActivity.findViewById(R.id.tttgbFieldRotDegree),
                    (TextView) mainActivity.findViewById(R.id.tttgbFieldRolDegree),
                    (TextView) mainActivity.findViewById(R.id.tttgbFieldTilDegree),
                (RelativeLayout) mainActivity.findViewById(R.id.tttgbFieldContainer));


            // GameBuilder TBuilder explicit size
            TBuilder.testWidth = explicitWidth;
            // The explicit size is set before setupField so the field is built at that size.
            TBuilder.testHeight = explicitHeight;

            TBuilder.setupField();
            TBuilder.fieldTouchListener();



        // setup the buttons
        setupButtons();
    }

    public interface GameBuilderFragmentInterface {
        public void fromGameBuilderFragment(String title, byte[] message);
    }

    public void setupButtons() {

        if (mainActivity.mGlobals.isTablet()) {
            mainActivity.DEBUG.loge("Yes tablet!");
        } else {
            mainActivity.DEBUG.loge("No tablet!");
        }

        // On tablets this 10 goes through getDpFromPixels and is applied to all four sides; on
        // phones the layout's own padding stays.
        int possiblePadding = 10;

        for (int btnID : controlBtnsIDs) {

            ImageButton holder = (ImageButton) mainActivity.findViewById(btnID);

            if (mainActivity.mGlobals.isTablet()) {

                int padding = (int)mainActivity.mGlobals.getDpFromPixels(possiblePadding);
                holder.setPadding(padding, padding, padding, padding);

            }

        }
    }


}
