package techpro.com.cq_android;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds one game's clays in parallel maps keyed by clay ID 1..N. IDs follow throw-time order, so
 * ID N is the latest clay and its time is the run time.
 */
public class Game {

    public String game_name = "Game";
    public String game_author = "CQ";
    public int game_clay_id = 0; // ID of the last clay in the game
    public int game_difficulty_level = 1;
    public int number_of_machines = 0; // how many seperate machines are used on this game
    public int number_of_clays = 0; // how many clays flown in this game
    public int total_run_time = 0; // how long the game lasts
    public String creation_date = "";
    public int[] temp_throw_array = {1, 1, 1}; // used to temporarily hold a new clay position and elevation.
    public int is_demo_game = 0;
    public int x_offset = 0;
    public int y_offset = 0;
    public int game_current_time = 0; // current time position in the game
    public int game_current_clay_number = 0; // current clay number selected
    public int game_current_thumb_position = 0; // current time of the thumb
    public LinkedHashMap<Integer, int[]> clayPositions = new LinkedHashMap<Integer, int[]>(); // the Rotation, Roll, and Tilt position ids for each clay (clays starting at 1)
    public LinkedHashMap<Integer, Integer> clayTimes = new LinkedHashMap<Integer, Integer>(); // from 0 to end of game in seconds, (clays starting at 1)
    public LinkedHashMap<Integer, ArrayList<Integer>> clayMachineIDs = new LinkedHashMap<Integer, ArrayList<Integer>>(); //the Machine IDs this throw affects (clays starting at 1)

    // These arrays are here for making the loading and arrangement of clays easier
    public LinkedHashMap<Integer, Integer> clayXPos = new LinkedHashMap<Integer, Integer>(); // The x offset for oval position
    public LinkedHashMap<Integer, Integer> clayYPos = new LinkedHashMap<Integer, Integer>(); // The y offset for oval position
    public LinkedHashMap<Integer, ArrayList<Integer>> clayMachineIndexes = new LinkedHashMap<Integer, ArrayList<Integer>>(); //the Machine INDEXES this throw affects (clays starting at 1)

    /**
     * Index q-1 holds the time of clay q. It is rebuilt by calculateClayPoints whenever clays are
     * added or removed.
     */
    public int[] clay_time_points;

    public Game() {
        // This is a new untitled game.
        game_name = "New Game";
        game_author = "User";
        game_difficulty_level = 2;
    }

    public Game(String _game_name, String _game_author, int _difficulty_level) {
        game_name = _game_name;
        game_author = _game_author;
        game_difficulty_level = _difficulty_level;
    }

    /**
     * Add a new throw at the given time.
     * If there is a clay at this time, the clay is replaced with the new one.
     * If there is only one other clay and the time is within 2 seconds of it, the time is pushed to 2 seconds from it if there is space.
     * If there are more clays and the time is within 2 seconds of another clay, a toast notification says 'Can't add clay'.
     * If number of clays is > 30 the clay is not added and an error is logged.
     * @param rotateValue the rotate value
     * @param rollValue the roll value
     * @param tiltValue the tilt value
     * @param _throwTime the incoming game time to make a throw
     */
    public void addThrow(int rotateValue, int rollValue, int tiltValue, int _throwTime, ArrayList<Integer> targetMachineIDs, int _x_off, int _y_off, boolean callback) {


        // STOP if over 30 clays in this Game
        if (number_of_clays > 30) {

            MainActivity.instance.DEBUG.loge("Can't add clay: Can't add more than 30 clays to 60 seconds game");
            return;
        }

        // there is a new clay to add, so increase total
        int myClaysID = game_clay_id + 1;

        boolean overwrite = false;
        boolean firstClay = false;
        // In recorder state 2 with at least two clays, a throw is always placed after the previous
        // clay, at least 2 seconds later, with no overlap or replace checks. Example: previous
        // clay at 10, throw at 11 is moved to 12.
        if (MainActivity.instance.FRAGMENT_GAME_RECORDER.FRAG_STATE == Constants.GR_FRAG_STATE_LIVE_RECORDING && game_clay_id > 1) {

            int prevClaysTime = clayTimes.get(myClaysID - 1);
            // keep the time at least 2 seconds after the previous clays time
            if (_throwTime - prevClaysTime < 2) {
                _throwTime = prevClaysTime + 2;                        // push time here {++ >>}
            }
        } else {

            // see if a real clay exists at this time, if so replace it with the new one
            int matchingClayID = isClayAtThisTime(_throwTime, myClaysID - 1);

            // if there is a clay at this exact time replace it
            if (matchingClayID != -1) {
                overwrite = true;
                myClaysID = matchingClayID;  //  {0++}
            } else {

                // There is no clay at this exact time.

                if (myClaysID == 2) {
                    // There is only ONE clay in the game.
                    int prevClaysTime = clayTimes.get(myClaysID - 1);
                    int dif = _throwTime - prevClaysTime;
                    // check if throwTime will be too close to previous clay's time, if so put it exactly 2 seconds after or before it
                    if (dif < 2 && dif >= 0) {

                        if (prevClaysTime + 2 <= Constants.GAME_TIME_MAX) {
                            _throwTime = prevClaysTime + 2;                        // push time here {++ >>}
                        } else {
                            MainActivity.instance.mGlobals.toast("Can't add clay: Time End");
                            MainActivity.instance.DEBUG.loge("Can't add clay: Time End");
                            return;
                        }
                    } else if (dif > -2 && dif <= 0) {

                        if (prevClaysTime - 2 >= 0) {
                            _throwTime = prevClaysTime - 2;                        // push time here {<< ++}
                        } else {
                            MainActivity.instance.mGlobals.toast("Can't add clay: Time Beginning");
                            MainActivity.instance.DEBUG.loge("Can't add clay: Time Beginning");
                            return;
                        }
                    }
                } else if (myClaysID >= 3) {

                    // There is more than one clay in the game.

                    // If this time is going to be placed in between clays...
                    int clayMeetsSpecs = willClayFitHere(_throwTime);


                    if (clayMeetsSpecs == 2) {

                        // the throw is TOO CLOSE to other throws.
                        ArrayList<Integer> claysBelow = new ArrayList<>(), claysAbove = new ArrayList<>();

                        // see what clays are close below and above this time
                        for (int x = 1; x <= myClaysID - 1; x++) {

                            int claysTime = clayTimes.get(x);
                            if (_throwTime > claysTime) {

                                // TIME is after clay
                                if (_throwTime - claysTime < 2 && _throwTime - claysTime >= 0) {

                                    // the throw is TOO close after 1 or more throws.
                                    claysBelow.add(x);
                                }
                            } else if (_throwTime < claysTime) {

                                // TIME is before clay
                                if (claysTime - _throwTime < 2 && claysTime - _throwTime >= 0) {

                                    // the throw is TOO close before 1 or more clays
                                    claysAbove.add(x);
                                }
                            }
                        }


                        // clays are above and below this throw, STOP adding the throw
                        if (claysBelow.size() > 0 && claysAbove.size() > 0) {

                            MainActivity.instance.mGlobals.toast("Can't add clay: Clays Surrounding");
                            MainActivity.instance.DEBUG.loge("Can't add clay: Clays Surrounding");
                            return;
                        }

                        // a clay is too close below, STOP adding the throw
                        if (claysBelow.size() > 0) {

                            MainActivity.instance.mGlobals.toast("Can't add clay: Previous Clay Too Close");
                            MainActivity.instance.DEBUG.loge("Can't add clay: Previous Clay Too Close");
                            return;

                        } else if (claysAbove.size() > 0) {

                            // a clay is too close above, STOP adding the throw
                            MainActivity.instance.mGlobals.toast("Can't add clay: Next Clay Too Close");
                            MainActivity.instance.DEBUG.loge("Can't add clay: Next Clay Too Close");
                            return;
                        }


                    } else if (clayMeetsSpecs == 1) {
                        // check if this clay exists right on the same spot, if so overwrite it
                        int matchingClaysID = isClayAtThisTime(_throwTime, myClaysID - 1);
                        if (matchingClaysID != -1) {
                            // This is an exact clay match, overwrite it
                            overwrite = true;
                            myClaysID = matchingClaysID; // << ++ {0++}
                        }
                    }
                } else {
                    // must be first clay!
                    firstClay = true;
                }
            }
        }


        // Now add the throw, overwrite is above
        if (!overwrite && !firstClay) {
            // insert it in between other clays, shifting later clays up one ID
            myClaysID = insertThrowInBetween(_throwTime, game_clay_id);  // this is because i want ID 1/2/3 to fill gaps and not place new at end{"1->1 2->New 3->2"}
        }


        // construct the Int Array from the 3 values
        temp_throw_array = null;
        temp_throw_array = new int[3];
        temp_throw_array[0] = rotateValue;
        temp_throw_array[1] = rollValue;
        temp_throw_array[2] = tiltValue;

        // Variables used to place clay on the UI.
        clayXPos.put(myClaysID, _x_off);
        clayYPos.put(myClaysID, _y_off);

        // save it to game
        clayPositions.put(myClaysID, temp_throw_array);
        clayTimes.put(myClaysID, _throwTime);

        // the total time has changed since user may have added something at end, assume it to be so {0++}
        total_run_time = clayTimes.get(clayTimes.size());

        // the associated machines for each time
        saveMachinesTargeted(myClaysID, targetMachineIDs);


        // calculate number of clays, number of machines & Clay Points
        calculateNumberOfClays();
        getNumberOfMachines();
        calculateClayPoints();


        // Without callback the UI cursor and current clay are not moved.
        if (callback) {

            refreshGameInUI(myClaysID);
        }

    }

    /**
     * @param _clayTime -    the time of the new clay
     * @param _myClay -      the id of the last existing clay
     * @return int -         the ID the new clay should be saved under
     */
    @SuppressWarnings("ConstantConditions")
    private int insertThrowInBetween(int _clayTime, final int _myClay) {

        // assume this clay goes at end if no later clay is found
        int yourClaysID = _myClay + 1;

        // check all the clays beginning with the last one, moving each clay that is later than this time up one ID
        for (int q = _myClay; q >= 1; q--) {

            // if this time is before the clay in question
            if (_clayTime < clayTimes.get(q)) {

                // kick the clays UP ONE
                clayPositions.put(q + 1, clayPositions.get(q));
                clayTimes.put(q + 1, clayTimes.get(q));
                clayMachineIDs.put(q + 1, clayMachineIDs.get(q));
                clayMachineIndexes.put(q + 1, clayMachineIndexes.get(q));
                clayXPos.put(q + 1, clayXPos.get(q));
                clayYPos.put(q + 1, clayYPos.get(q));


                // the freed slot is where the new clay goes
                yourClaysID = q;
            }
        }

        // Walking down from the highest ID moves each later clay into q+1 before slot q is reused.
        // Example: times {5,10,15}, new time 12: clay 3 moves to 4 and slot 3 is returned. The
        // caller overwrites all six maps for the returned slot.
        return yourClaysID;

    }

    /**
     * Each clay later than the removed one shifts down an ID, then the duplicated top ID is
     * dropped. Example: times {5,10,15}, removing 2: clay 3 moves to 2 and ID 3 is deleted.
     */
    public void removeThrow(int _clayID) {
        // Loop through clays, if they are later than the removed clay then place them 1 below

        for (int y = 1; y <= number_of_clays; y++) {

            if (clayTimes.get(y) > clayTimes.get(_clayID)) {
                // if this is actually a later clay then shift it down one
                clayPositions.put(y - 1, clayPositions.get(y));
                clayTimes.put(y - 1, clayTimes.get(y));
                clayMachineIDs.put(y - 1, clayMachineIDs.get(y));
                clayMachineIndexes.put(y - 1, clayMachineIndexes.get(y));

                clayXPos.put(y - 1, clayXPos.get(y));
                clayYPos.put(y - 1, clayYPos.get(y));
            }
        }


        // now delete last clay
        if (number_of_clays >= 2) {
            clayPositions.remove(number_of_clays);
            clayTimes.remove(number_of_clays);
            clayMachineIDs.remove(number_of_clays);
            clayMachineIndexes.remove(number_of_clays);
            clayXPos.remove(number_of_clays);
            clayYPos.remove(number_of_clays);
        }

        // the total time has changed since user may have removed something from end
        total_run_time = clayTimes.get(clayTimes.size());

        // recalculate number of clays
        calculateNumberOfClays();

        // recalculate points
        calculateClayPoints();

        // -1 moves the cursor to the end of the game.
        refreshGameInUI(-1);
    }

    /**
     * Acts only while ON_FRAGMENT_FLAG is 10. Otherwise game_clay_id and the current position stay
     * as they were.
     */
    public void refreshGameInUI(int _newClay) {
        if (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG) {


            // a throw is added here or a throw is erased
            game_clay_id = number_of_clays;

            // if value is -1, go to the end
            if (_newClay == -1) {

                // End of Game
                game_current_clay_number = game_clay_id;
                game_current_time = total_run_time;
                game_current_thumb_position = game_current_time;
            } else {
                game_current_clay_number = _newClay;
                // _newClay must be an existing ID, or the time lookup gets null.
                game_current_time = clayTimes.get(_newClay);
                game_current_thumb_position = clayTimes.get(_newClay);
            }

            // This game is published as both the recorder's temp game and the current game before
            // the seekbar and UI are redrawn.
            MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP = this;
            MainActivity.instance.mGames.CURRENT_GAME = this;

            MainActivity.instance.FRAGMENT_GAME_RECORDER.setupSeekbar(game_current_time);

            // refresh
            MainActivity.instance.FRAGMENT_GAME_RECORDER.updateUI();
        }
    }

    /** Check this time to see if it will be too close to other clay times before and after.
     *
     * @param _clayTime - time this clay will throw
     * @return 0 = clay fits here, 1 = a clay exists at the same time, 2 = ERROR = this clay is within 2 seconds of another clay
     */
    private int willClayFitHere(int _clayTime) {

        // Returns on the first clay that matches, so the result depends on ID order. With whole
        // seconds, "too close" means a gap of exactly 1. Example: with a clay at 10, time 11 gives
        // 2, 12 gives 0, 10 gives 1.
        for (int v = 1; v <= number_of_clays; v++) {
            int myTime = _clayTime;

            int yourTime = clayTimes.get(v);

            // if the time requested is after the clay in question
            if (myTime > yourTime) {

                // See if the clay is less than 2 seconds before this one
                if (myTime - yourTime < 2 && myTime - yourTime >= 0) {
                    return 2;
                }

            } else if (myTime < yourTime) {
                // if the time requested is before the clay in question
                // See if the clay is less than 2 seconds after this one
                if (yourTime - myTime < 2 && yourTime - myTime >= 0)
                    return 2;

            } else {
                // a clay exists at the same time as this one, so replace it
                return 1;
            }


        }

        return 0;
    }

    private void calculateNumberOfClays() {
        // The count comes from map sizes, and game_clay_id is then set to match. If the sizes
        // disagree, the smaller of clayTimes and clayPositions is used.
        number_of_clays = game_clay_id;

        if (clayTimes.size() == clayPositions.size() && clayTimes.size() == clayMachineIDs.size()) {
            number_of_clays = clayTimes.size();
        } else {
            MainActivity.instance.DEBUG.loge("Number of clays calculation error");

            // use the smaller of the two counts
            if (clayTimes.size() < clayPositions.size()) {
                number_of_clays = clayTimes.size();
            } else {
                number_of_clays = clayPositions.size();
            }
        }

        game_clay_id = number_of_clays;
    }

    // simply load this throw into the maps, don't update values nor display
    public void addLoadedThrow(int gameClaysID, int rotValue, int rolValue, int tilValue, int gameTime, ArrayList<Integer> targetMachineIDs, int x_off, int y_off, ArrayList<Integer> targetMachineIDs_index) {
        // game_clay_id ends at the last loaded ID, so clays are loaded in ascending ID order.
        // number_of_clays is left unchanged, and every loop over clays is bounded by it.
        game_clay_id = gameClaysID;

        // construct the Int Array from the 3 values
        temp_throw_array = null;
        temp_throw_array = new int[3];
        temp_throw_array[0] = rotValue;
        temp_throw_array[1] = rolValue;
        temp_throw_array[2] = tilValue;

        // save it to game
        clayPositions.put(game_clay_id, temp_throw_array);
        clayTimes.put(game_clay_id, gameTime);
        // this is the actual IDs of the real machines
        clayMachineIDs.put(game_clay_id, targetMachineIDs);

        // this is INDEXES of the machines
        clayMachineIndexes.put(game_clay_id, targetMachineIDs_index);
        clayXPos.put(game_clay_id, x_off);
        clayYPos.put(game_clay_id, y_off);


        /**
         * Not returning anything
         * Not saving # of clays
         */

    }


    // true if there is a clay at this time
    public boolean hasClayAtTime(int _time) {

        for (int w = 1; w <= number_of_clays; w++) {
            // The map value is unboxed here, so == compares seconds, not object identity.
            if (clayTimes.get(w) == _time) {
                return true;
            }
        }

        // there are no clays here
        return false;
    }

    // returns the ID of the last clay from 1 to lastClayID at this time, or -1 if there is none
    public int isClayAtThisTime(int _time, int lastClayID) {

        int tempClay = -1;

        for (int w = 1; w <= lastClayID; w++) {

            // The loop continues after a match, so the last matching ID wins.
            if (_time == clayTimes.get(w))
                tempClay = w;
        }

        return tempClay;
    }


    public String getName() {

        return game_name;
    }

    public void saveMachinesTargeted(int myClaysID, ArrayList<Integer> targetMachineIDs_UNLINKED) {
        // first save the machine IDs

        clayMachineIDs.put(myClaysID, targetMachineIDs_UNLINKED);

        // Next calculate the indexes by searching all my minis for each ID and save them to clayMachineIndexes

        ArrayList<Integer> targetMachineIDs_INDEXES = new ArrayList<>();
        for (int q = 0; q < targetMachineIDs_UNLINKED.size(); q++) {

            // indexOf gives -1 for an ID not in AllMyMinisArray. getNumberOfMachines counts those
            // -1 entries as broadcasts.
            targetMachineIDs_INDEXES.add(MainActivity.instance.mMachines.AllMyMinisArray.indexOf(targetMachineIDs_UNLINKED.get(q)));
        }

        clayMachineIndexes.put(myClaysID, targetMachineIDs_INDEXES);
    }

    // Calculate the number of machines used for this game
    @SuppressWarnings("ConstantConditions")
    public int getNumberOfMachines() {
        int maxMachineID = 0;
        // hold the highest machine index value
        int maxMachineID_thisThrow = 0;
        int machine_broadcasts = 0;

        int holder = 0;
        // Loop through each clay and get the highest machine index.
        for (int h = 1; h <= number_of_clays; h++) {
            // Every ID 1..number_of_clays needs an entry in clayMachineIndexes, otherwise get(h)
            // returns null.
            for (int q = 0; q < clayMachineIndexes.get(h).size(); q++) {

                // if the machine index is a number above what we've found, save it
                if (clayMachineIndexes.get(h).get(q) > maxMachineID_thisThrow) {

                    maxMachineID_thisThrow = clayMachineIndexes.get(h).get(q);

                    // broadcast saves -1 to array as index of machine
                } else if (clayMachineIndexes.get(h).get(q) == -1) {
                    machine_broadcasts++;
                }
            }
        }

        // If number of broadcasts equals number of clays then
        // assume the game was using 1 machine
        if (machine_broadcasts == number_of_clays) {
            maxMachineID = 1;
        } else {

            maxMachineID = maxMachineID_thisThrow + 1;
        }


        number_of_machines = maxMachineID;

        // return value
        return number_of_machines;
    }

    // after the total game time changes or the number of clays changes, calc the new points on the seekbar
    public void calculateClayPoints() {

        // The length follows number_of_clays, so zero clays gives an empty array. Example: times
        // {3,8} give points {3,8}.
        clay_time_points = new int[number_of_clays];

        // clays are numbered 1->N
        for (int q = 1; q <= number_of_clays; q++) {

            // points are indexed 0 -> N-1
            clay_time_points[q - 1] = clayTimes.get(q);
        }
    }

}
