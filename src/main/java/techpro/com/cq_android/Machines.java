/*
 * Tracks minis in two id-keyed maps: those found by discovery and those adopted into the machines
 * bar. It also keeps a sorted list of adopted ids and one clickable bar button per adopted mini,
 * plus an "all machines" button. Adding a mini creates its Mini object, then its button, which
 * registers a click listener and targets the mini. The targeting methods flip each Mini's targeted
 * flag, recount num_targeted_machines and recolor buttons through posts to the UI thread. The
 * iterator and entry fields are shared scratch state, reset at the start of every loop.
 */
package techpro.com.cq_android;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the minis that were discovered and adopted, and the machines bar buttons for them.
 * The id 254 is used for the "all machines" button.
 */

public class Machines {
    // the following vars should be changed through the methods and not accessed directly
    public int num_targeted_machines =  0;
    /**
     * Mirrors the color of the "all machines" button; targetMini sets it true when every adopted
     * mini is targeted.
     */
    public boolean allMachinesTargeted = false;
    /**
     * Written by each addMachineButton call before its TextView reads it, so it only carries the
     * name within one call.
     */
    private String buttonNameHolder = "";

    // --------------------------------------------------------------------------------------------

    // bindings to quickly access members
    private MainActivity mainActivity;
    /**
     * Scratch iterator and entry reused by every targeting loop; they hold nothing meaningful
     * between calls.
     */
    private Iterator minisIterator;
    private Map.Entry miniInstance;

    public Machines(MainActivity act) {mainActivity = act;}
    public void setup() {}

    /**
     * Discovered minis only go into AllDiscoveredMinis and get no bar button.
     */
    public void foundMini(int mID, String mName, int ver, int subver, int build) {
        createMiniInstance(mID, mName, ver, subver, build, false);
    }
    /**
     * mID must already be in AllDiscoveredMinis. The same Mini object is read and put into
     * AllMyMinis before it is removed from the discovered map.
     */
    public void adoptMini(int mID) {
        AllDiscoveredMinis.get(mID).setHasGUIBar(false);
        AllMyMinis.put(mID, AllDiscoveredMinis.get(mID));
        rebuildMinisArray();
        AllDiscoveredMinis.remove(mID);
    }
    /**
     * Removes the mini from the map and the sorted id list; its bar button is left in place.
     */
    public void disownMini(int mID) {
        AllMyMinis.remove(mID);
        rebuildMinisArray();
        removeAllConnectedMinis();
    }
    public void removeAllConnectedMinis() {

    }
    public void addMini(int mID, String mName, int ver, int subver, int build) {
        // An empty AllMyMinis means this is the first adopted mini, so the "all machines" button
        // is built first and sits leftmost. buildMiniBarButton then finds it and does not add a
        // second one.
        if (AllMyMinis.size() < 1) { addMachineButton(Constants.MACHINE_ID_ALL_MACHINES, true); }
        createMiniInstance(mID, mName, ver, subver, build, true);
        buildMiniBarButton(mID);
    }

    private void createMiniInstance(int mID, String name, int ver, int subver, int build, boolean isConnected) {
        // put replaces any Mini already stored under the same id, so earlier targeted state for
        // that id is lost.
        if (isConnected == true) {
            AllMyMinis.put(mID, new Mini(mID, name, ver,subver, build));
            rebuildMinisArray();
        } else {
            AllDiscoveredMinis.put(mID, new Mini(mID, name, ver,subver, build));
        }
    }
    /**
     * Rebuilds from the map keys and sorts ascending, so ids inserted as 7, 3, 5 give [3, 5, 7].
     */
    private void rebuildMinisArray() {
        // clear existing array to rebuild it
        AllMyMinisArray.clear();
        for (Map.Entry<Integer, Mini> entry : AllMyMinis.entrySet()) {
            int thisMiniID = entry.getKey();
            if (!AllMyMinisArray.contains((thisMiniID))) {
                AllMyMinisArray.add((thisMiniID));
            }
        }
        sortMinisArray();
    }
    private void sortMinisArray() {
        Collections.sort(AllMyMinisArray, new Comparator<Integer>() {
            public int compare(Integer p1, Integer p2) {
                return p1 - p2;
            }
        });
    }

    /**
     * Insertion order matters: the targeting loops, getOneTargetedMini and the fourth-mini check
     * all walk this map in that order.
     */
    public LinkedHashMap<Integer, Mini> AllMyMinis = new LinkedHashMap<>();
    public ArrayList<Integer> AllMyMinisArray = new ArrayList<>();
    public LinkedHashMap<Integer, Mini> AllDiscoveredMinis = new LinkedHashMap<>();

    public int num_connected_machines = 0;
    /**
     * Maps each id, including the "all machines" id, to its bar container. The color methods look
     * buttons up here.
     */
    public LinkedHashMap<Integer, LinearLayout> MinisButtons = new LinkedHashMap<>();








    // INTERFACE METHODS THAT USE ALL MACHINES OBJECT:
    public void targetAllMinis() {
        // Acts as a toggle: if everything is targeted, all minis are turned off; otherwise all are
        // turned on.
        minisIterator = AllMyMinis.entrySet().iterator();
        if (allMachinesTargeted == true) {
            // turn off all minis
            allMachinesTargeted = false;
            while (minisIterator.hasNext()) {
                miniInstance = (Map.Entry) minisIterator.next();
                AllMyMinis.get(miniInstance.getKey()).setTargeted(false);
                colorMiniButtonOff((int) miniInstance.getKey());
            }
        } else {
            // turn on all minis
            allMachinesTargeted = true;
            while (minisIterator.hasNext()) {
                miniInstance = (Map.Entry) minisIterator.next();
                AllMyMinis.get(miniInstance.getKey()).setTargeted(true);
                colorMiniButtonOn((int) miniInstance.getKey());
            }
        }
        // get number of targeted machines and colored all buttons
        num_targeted_machines = allMachinesTargeted ? AllMyMinis.size() : 0;
        // Repaints the "all machines" button to match the new allMachinesTargeted value.
        targetAllMachinesButton();
    }
    public void unTargetAllMinis() {
        // turn OFF all minis
        minisIterator = AllMyMinis.entrySet().iterator();
        allMachinesTargeted = false;
        while (minisIterator.hasNext()) {
            miniInstance = (Map.Entry) minisIterator.next();
            AllMyMinis.get(miniInstance.getKey()).setTargeted(false);
            colorMiniButtonOff((int) miniInstance.getKey());
        }
        colorMiniButtonOff(Constants.MACHINE_ID_ALL_MACHINES);
    }
    public void targetMini(int thisMinisID) {
        // Unknown ids are ignored. For a known id, the targeted flag is toggled and the targeted
        // count is rebuilt by a full scan. Example: with 3 minis and 2 targeted, toggling the
        // third on gives a count of 3, which equals the map size, so allMachinesTargeted becomes
        // true.
        if (AllMyMinis.containsKey(thisMinisID)) {
            // toggle the button
            if (AllMyMinis.get(thisMinisID).getTargeted() == true) {
                AllMyMinis.get(thisMinisID).setTargeted(false);
                colorMiniButtonOff(thisMinisID);
            } else {
                AllMyMinis.get(thisMinisID).setTargeted(true);
                colorMiniButtonOn(thisMinisID);
            }

            // go through and determine how many minis are targeted
            minisIterator = AllMyMinis.entrySet().iterator();
            num_targeted_machines = 0;
            while (minisIterator.hasNext()) {
                miniInstance = (Map.Entry) minisIterator.next();
                if (AllMyMinis.get(miniInstance.getKey()).getTargeted() == true) {
                    num_targeted_machines++;
                }
            }
            if (num_targeted_machines == AllMyMinis.size()) {
                allMachinesTargeted = true;
                targetAllMachinesButton();
            } else {
                allMachinesTargeted = false;
                targetAllMachinesButton();
            }
        }
    }
    public int getOneTargetedMini() {
        // The guard reads the cached counters, not the map, so the result depends on them having
        // been refreshed by the targeting methods and updateNumberOfConnectedMachines.
        if ((num_targeted_machines >= 1) && (num_connected_machines >= 1)) {
            // return the first targeted mini
            minisIterator = AllMyMinis.entrySet().iterator();
            while (minisIterator.hasNext()) {
                miniInstance = (Map.Entry) minisIterator.next();
                if (AllMyMinis.get(miniInstance.getKey()).getTargeted() == true) {
                    return (int) miniInstance.getKey();
                }
            }
        } else {
            return 0; // nothing targeted or connected
        }
        return 1; // return dummy id to quickly get past error checks
    }
    public boolean targetOneMini() {
        // Everything is cleared first, so the toggle in targetMini turns the first mini in
        // insertion order on. The flag stops any later mini from being toggled.
        unTargetAllMinis();
        boolean oneTargeted = false;
        if (num_connected_machines >= 1) {
            minisIterator = AllMyMinis.entrySet().iterator();
            while (minisIterator.hasNext()) {
                miniInstance = (Map.Entry) minisIterator.next();
                if (oneTargeted == false) {
                    oneTargeted = true;
                    targetMini((int) miniInstance.getKey());
                }
            }
        } else {
            return oneTargeted = false;
        }
        return oneTargeted;
    }
    private void targetAllMachinesButton() {
        if (allMachinesTargeted == true) {
            colorMiniButtonOn(Constants.MACHINE_ID_ALL_MACHINES);
        } else {
            colorMiniButtonOff(Constants.MACHINE_ID_ALL_MACHINES);
        }
    }

    // MACHINES BAR BUTTONS FUNCTIONS -------------------------------------------------------------------
    public void buildMiniBarButton(int mID) {
        // Builds the "all machines" button if it is missing, so a mini button never appears
        // without it.
        if (!MinisButtons.containsKey(Constants.MACHINE_ID_ALL_MACHINES)) {
            addMachineButton(Constants.MACHINE_ID_ALL_MACHINES, true);
        }
        addMachineButton(mID, false);
        // Refreshes the connected count from the adopted map's size after each new button.
        updateNumberOfConnectedMachines();
    }
    /**
     * Example sizes: with a canvas width of 1080, the "all" button is 108 px wide and a mini
     * button 216 px. Both are 7% of the canvas height tall.
     */
    private void addMachineButton(int mID, boolean allMachinesButton) {

        // build the button container that will hold the name
        final LinearLayout machineBarButtonContainer = new LinearLayout(mainActivity);
        machineBarButtonContainer.setId(mID);
        machineBarButtonContainer.setOrientation(LinearLayout.VERTICAL);

        // the "all machines" button is half as wide as a mini button
        if (allMachinesButton == true) {
            buttonNameHolder = mainActivity.getString(R.string.all);
            machineBarButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(mainActivity.mGlobals.CANVAS_WIDTH / 10, (int) (mainActivity.mGlobals.CANVAS_HEIGHT * 0.07)));
        } else {
            // The mini must already be in AllMyMinis; addMini calls createMiniInstance before
            // buildMiniBarButton for this reason.
            buttonNameHolder = AllMyMinis.get(mID).getName();
            machineBarButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(mainActivity.mGlobals.CANVAS_WIDTH / 5, (int) (mainActivity.mGlobals.CANVAS_HEIGHT * 0.07)));
        }
        machineBarButtonContainer.setClickable(true);
        machineBarButtonContainer.setGravity(Gravity.CENTER);
        // Views may only be attached on the UI thread. runOnUiThread runs the block at once if
        // already on it, and posts it otherwise.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) mainActivity.findViewById(R.id.machines_bar_buttons_container)).addView(machineBarButtonContainer);
            }
        });

        // add the button as a child to our Map object
       MinisButtons.put(mID, machineBarButtonContainer);
        // The button is registered in MinisButtons before it is colored. The posted color runnable
        // looks the button up in the map when it runs.
        colorMiniButtonOff(mID);

        // get the text view that will hold the name
        final TextView newTextView = new TextView(mainActivity.getApplicationContext());
        newTextView.setText(buttonNameHolder);
        newTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        newTextView.setText(buttonNameHolder);
        newTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        newTextView.setTextColor(mainActivity.mColors.WHITE);
        // The size is converted through getRealTextSize before being passed to setTextSize.
        newTextView.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s));
        // add the name to the button
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                machineBarButtonContainer.addView(newTextView);
            }
        });

        // check when this machines button is clicked
        machineBarButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // on the mini fragment only a single mini can be selected
                if (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG == Constants.MINI_FRAGMENT_FLAG) {
                    // check if this is the "all machines" button,
                    //if not then check which mini was clicked on and try to update these settings
                    if (mID != Constants.MACHINE_ID_ALL_MACHINES) {
                        // On the mini fragment, clicking a mini makes it the sole target and loads
                        // its settings. Clicks on the "all" button are ignored there.
                        unTargetAllMinis();
                        targetMini(mID);
                        MainActivity.instance.FRAGMENT_MINI.updateSettings(mID);
                    }

                } else {
                    // On other fragments, the "all" button toggles every mini and a mini button
                    // toggles just that mini.
                    if (mID == Constants.MACHINE_ID_ALL_MACHINES) {
                        targetAllMinis();
                    } else {
                        targetMini(mID);
                    }
                }
            }
        });

        // now target and change color of this mini
        if (mID != Constants.MACHINE_ID_ALL_MACHINES) {
            // Toggles the new mini's targeted flag, recolors its button and recounts targets,
            // which also updates the "all" button.
            targetMini(mID);
        }
    }
    /**
     * This touches views directly, so it must be called on the UI thread.
     */
    public void removeAllMiniBarButtons() {
        // check if there are buttons to be removed, if so remove them
        if (((LinearLayout) mainActivity.findViewById(R.id.machines_bar_buttons_container)).getChildCount() > 0) {
            ((LinearLayout) mainActivity.findViewById(R.id.machines_bar_buttons_container)).removeAllViews();
        }
        MinisButtons.clear();
    }
    public void removeMiniBarButton(int mID) {
        // With no adopted minis left, the whole bar is cleared, including the "all" button.
        // Otherwise only this id's view is detached, and its entry stays in MinisButtons.
        if (AllMyMinis.size() < 1) {
            removeAllMiniBarButtons();
        } else {
            ViewGroup parentView = (ViewGroup) MinisButtons.get(mID).getParent();
            parentView.removeView(MinisButtons.get(mID));
        }
    }
    /**
     * The button is looked up when the runnable runs, so ids without a button are skipped. The
     * fourth of exactly four minis gets the variant without the border; the others get the variant
     * with it.
     */
    private void colorMiniButtonOn(final int miniID) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MinisButtons.get(miniID) != null) {
                    if (isThisTheFourthAndLastMini(miniID)) {
                        MinisButtons.get(miniID).setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_orange_nborder));
                    } else {
                        MinisButtons.get(miniID).setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_orange_rborder));
                    }
                }
            }
        });
    }
    /**
     * The blue counterpart of colorMiniButtonOn, with the same lookup and border rule.
     */
    private void colorMiniButtonOff(final int miniID) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MinisButtons.get(miniID) != null) {
                    if (isThisTheFourthAndLastMini(miniID)) {
                        MinisButtons.get(miniID).setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_blue_nborder));
                    } else {
                        MinisButtons.get(miniID).setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_blue_rborder));
                    }
                }
            }
        });
    }
    /**
     * True only when exactly four minis are adopted and mID is fourth in insertion order, not in
     * sorted order.
     */
    private boolean isThisTheFourthAndLastMini(int mID) {
        boolean isLast = false;
        if (AllMyMinis.size() == 4) {
            ArrayList<Mini> myMinisInOrder = new ArrayList<Mini>(AllMyMinis.values());
            Mini lastMini = myMinisInOrder.get(3);
            if (mID == lastMini.getID()) {
                isLast = true;
            }
        }
        return isLast;
    }

    public void updateNumberOfConnectedMachines() {
        // This is the only place num_connected_machines is refreshed. Adopting or disowning
        // minis does not update it.
        num_connected_machines = AllMyMinis.size();
    }
    public int getNumberOfConnectedMachines() {
        return num_connected_machines;
    }

    public void clearAllMachines() {
        // Clears AllMyMinis, rebuilds the sorted id list and resets the counters. Buttons and
        // discovered minis are left as they are.
        AllMyMinis.clear();
        rebuildMinisArray();
        num_targeted_machines = 0;
        updateNumberOfConnectedMachines();
    }
}
