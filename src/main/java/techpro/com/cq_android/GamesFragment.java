/*
 * Lists the saved games as tappable rows inside a vertical container and routes taps to the game
 * recorder screen. After the activity is created, it asks mGames to build its demo games, finds
 * the container, and rebuilds the list: a "New Game" row first, then demo games, then every other
 * game not already listed, each group sorted ignoring case. All state is shared through the host
 * MainActivity (mGames, mGlobals, the recorder fragment). A row and its delete button are
 * highlighted when the row's name matches the recorder's GAME_TEMP name. Tapping a row sets
 * CURRENT_GAME and navigates; deleting asks for confirmation, then rebuilds the whole list.
 */
package techpro.com.cq_android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Collections;

public class GamesFragment extends Fragment {
    // activity
    private MainActivity mainActivity;

    /**
     * Callback contract for handing a message string plus a raw byte payload to whoever hosts this
     * fragment.
     */
    public interface GamesFragmentInterface {
        // interface for passing data out of this fragment
        void fromGamesFragment(String mssg, byte[] data);
    }
    private GamesFragmentInterface interfaceImplementor;

    /**
     * When true, the lifecycle methods log "Method Started" through the activity's DEBUG logger.
     */
    private boolean METHOD_TRACE_DEBUGGING = false;
    private boolean GAMES_DEBUGGING = false;

    ///////////////////////////////////////////////
    // UI ELEMENTS
    ///////////////////////////////////////////////
    private LinearLayout games_scroll_view_container;
    ///////////////////////////////////////////////
    ///////////////////////////////////////////////

    public GamesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be MainActivity, or this cast throws ClassCastException; every other
        // method reaches shared state through this reference.
        mainActivity = (MainActivity) activity;


        // Placed after the assignment because DEBUG is reached through mainActivity.
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_games, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");
        // Runs before setupUIElements so whatever buildDemoGames prepares in mGames is in place
        // before the list reads it.
        mainActivity.mGames.buildDemoGames();
        // Done here rather than in onCreateView because the container is found through the
        // activity, which only works once this fragment's layout is in the activity's view tree.
        setupUIElements(); // sets up the ui elements for the fragment
    }


    private void setupUIElements() {
        mainActivity.mGlobals.updateContainersUI();
        games_scroll_view_container = (LinearLayout) mainActivity.findViewById(R.id.games_scroll_view_container);
        buildGamesList();
    }





    ///////////////////////////////////////////////
    // POPULATE CONTAINER METHODS
    ///////////////////////////////////////////////
    private void buildGamesList(){
        if(games_scroll_view_container.getChildCount()>0){ games_scroll_view_container.removeAllViews(); }
        // The "New Game" row always comes first; the null game and zero values are never read
        // because the isNewGame branch ignores them.
        buildGameBar(null,"", 0, 0, 0, 0,true);
        // allGamesNamesList is emptied after loading so that buildGameBar refills it with exactly
        // the names shown by this rebuild.
        mainActivity.mGames.loadAllGames();
        mainActivity.mGames.allGamesNamesList.clear();

        // Sorted in place, ignoring case, so "alpha", "Beta", "charlie" list in that order
        // regardless of capitals.
        Collections.sort(mainActivity.mGames.gamesNamesListDemos, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < mainActivity.mGames.gamesNamesListDemos.size(); i++) {
            // Each demo name must have an entry in AllMyGames, because its fields are read
            // straight from the lookup result.
            buildGameBar(mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesListDemos.get(i)),
                    mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesListDemos.get(i)).game_name,
                    mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesListDemos.get(i)).number_of_machines,
                    mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesListDemos.get(i)).number_of_clays,
                    mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesListDemos.get(i)).total_run_time,
                    mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesListDemos.get(i)).game_difficulty_level,false);
        }

        Collections.sort(mainActivity.mGames.gamesNamesList, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < mainActivity.mGames.gamesNamesList.size(); i++) {
            // Skips any game whose name is also in the demo list, so a demo already shown in the
            // first pass is not listed twice.
            if(!mainActivity.mGames.gamesNamesListDemos.contains(mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesList.get(i)).game_name)){
                buildGameBar(mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesList.get(i)),
                        mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesList.get(i)).game_name,
                        mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesList.get(i)).number_of_machines,
                        mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesList.get(i)).number_of_clays,
                        mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesList.get(i)).total_run_time,
                        mainActivity.mGames.AllMyGames.get(mainActivity.mGames.gamesNamesList.get(i)).game_difficulty_level, false);
            }
        }
    }
    /**
     * Builds one row and appends it to the container; with isNewGame true only the fixed "New
     * Game" layout is built, otherwise the name is recorded once in allGamesNamesList and the
     * title, counts, time, difficulty gauge and (for non-demo games) a delete button are laid out
     * left to right.
     */
    private void buildGameBar(Game _game, String gameName, int numMachines, int numClays, int time, int difficulty,boolean isNewGame){
        if(!isNewGame){
            // add this game to the list of game listings
            if(!mainActivity.mGames.allGamesNamesList.contains(gameName))mainActivity.mGames.allGamesNamesList.add(gameName);
        }


        // The container gets its background here, before any children are added.
        LinearLayout gameContainer = buildGameListingContainer(_game, gameName);

        if(!isNewGame){
            gameContainer.addView(mainActivity.mGlobals.buildTextContainer(2,""));
            // Both branches add the same title; demo games also get an extra blank text container
            // after it.
            if(_game.is_demo_game == 0){
                gameContainer.addView(mainActivity.mGlobals.buildGameListingTitleContainer(29,gameName,_game.game_author,_game.creation_date));
            } else {
                gameContainer.addView(mainActivity.mGlobals.buildGameListingTitleContainer(29,gameName,_game.game_author,_game.creation_date));
                gameContainer.addView(mainActivity.mGlobals.buildTextContainer(5,""));
            }
            gameContainer.addView(mainActivity.mGlobals.buildIconContainer2(8, R.drawable.ic_machines_lg));
            String _numberOfMachines = "";
            // A machine count of 254 is shown as the letter "A"; any other value prints as its
            // decimal digits, e.g. 3 gives "3".
            if(numMachines == 254) _numberOfMachines = "A";
            else _numberOfMachines = Integer.toString(numMachines);
            gameContainer.addView(mainActivity.mGlobals.buildTextContainer(7,_numberOfMachines));
            gameContainer.addView(mainActivity.mGlobals.buildIconContainer2(8, R.drawable.ic_claytarget_lrg));
            gameContainer.addView(mainActivity.mGlobals.buildTextContainer(7,Integer.toString(numClays)));
            gameContainer.addView(mainActivity.mGlobals.buildIconContainer2(8, R.drawable.ic_time_lg));
            // time is a count of seconds, formatted for display by secondsIntToStringTime.
            gameContainer.addView(mainActivity.mGlobals.buildTextContainer(10,mainActivity.mGlobals.secondsIntToStringTime(time)));

            // Only 2 and 3 have their own gauges; 1, 0 or any out-of-range value falls to the
            // level-1 gauge.
            switch (difficulty) {
                case 2: gameContainer.addView(mainActivity.mGlobals.buildIconContainer2(10, R.drawable.ic_new_gauge_2)); break;
                case 3: gameContainer.addView(mainActivity.mGlobals.buildIconContainer2(10, R.drawable.ic_new_gauge_3)); break;
                default: gameContainer.addView(mainActivity.mGlobals.buildIconContainer2(10, R.drawable.ic_new_gauge_1)); break;
            }
            // Only non-demo games get a delete button; demo rows get a wider blank container in
            // its place.
            if(_game.is_demo_game == 0){
                gameContainer.addView(mainActivity.mGlobals.buildTextContainer(1,""));
                buildDeleteBtn(gameContainer, gameName, _game.is_demo_game);
            } else {
                gameContainer.addView(mainActivity.mGlobals.buildTextContainer(6,""));
            }

            // The listener keeps only the name and looks the game up when tapped, so it sees
            // whatever AllMyGames holds at that moment.
            setGameContainerClickListener(gameContainer,gameName);

        } else {
            gameContainer.addView(mainActivity.mGlobals.buildTextContainer(2,""));
            gameContainer.addView(mainActivity.mGlobals.buildIconContainer2(8, R.drawable.ic_plus_orange));
            gameContainer.addView(mainActivity.mGlobals.buildTextContainer(2,""));
            gameContainer.addView(mainActivity.mGlobals.buildNewGameListingTitleContainer(70,"New Game"));
            gameContainer.addView(mainActivity.mGlobals.buildTextContainer(18,""));

            setNewGameContainerClickListener(gameContainer);
        }

        // Rows are appended, so the order of buildGameBar calls is the display order.
        games_scroll_view_container.addView(gameContainer);
    }
    private LinearLayout buildGameListingContainer(Game _game, String gameName){
        LinearLayout gameContainer = mainActivity.mGlobals.buildListingContainer2();
        // Only fills CURRENT_GAME when it is empty; the "New Game" row passes null, so with
        // nothing selected the first game row built (the first demo, or the first other game if
        // there are no demos) becomes CURRENT_GAME.
        if(mainActivity.mGames.CURRENT_GAME == null) mainActivity.mGames.CURRENT_GAME = _game;
        setGameContainerBackground(gameContainer,gameName);
        return gameContainer;
    }
    private void setGameContainerBackground(LinearLayout _gameContainer, String gameName){
        // With no games loaded the recorder's GAME_TEMP is not consulted and the inactive
        // background is used.
        if(mainActivity.mGames.AllMyGames.size() > 0){
            if(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_name.equals(gameName)){
                _gameContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list_active));
            } else {
                _gameContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
            }
        } else {
            _gameContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        }
    }
    private void buildDeleteBtn(LinearLayout parent_container, String gameName, int isDemoGame){
        RelativeLayout delBtnContainer = mainActivity.mGlobals.buildDeleteButtonContainer(10);
        ImageButton delBtn = mainActivity.mGlobals.buildDeleteButtonButton(delBtnContainer);
        setDeleteButtonBackground(delBtn,gameName, isDemoGame);
        parent_container.addView(delBtnContainer);
        // The container is added to the row before the listener is set; the listener captures only
        // the game name.
        setDeleteButtonListener(delBtn,gameName);
    }
    private void setDeleteButtonBackground(ImageButton btn, String gameName, int isDemoGame){
        // Same highlight rule as the row background, so a selected row shows its active delete
        // button too.
        if(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_name.equals(gameName)){
            btn.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_delete_game_active));
        } else {
            btn.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_delete_game));
        }
        // cant delete demo games
        if(isDemoGame==1)btn.setBackgroundColor(Colors.LIGHT_GREY_STATIC);
    }
    ///////////////////////////////////////////////
    ///////////////////////////////////////////////



    ///////////////////////////////////////////////
    // SET CLICK LISTENERS
    ///////////////////////////////////////////////
    private void setGameContainerClickListener(LinearLayout _gameContainer, final String gameName){
        _gameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the game up by name at tap time and tells the recorder the game came from
                // the database before switching screens.
                mainActivity.mGames.CURRENT_GAME = mainActivity.mGames.AllMyGames.get(gameName);
                mainActivity.FRAGMENT_GAME_RECORDER.GAME_LOADED_FROM_DB = true;
                mainActivity.mGlobals.goToFragment(R.id.nav_game_recorder,Constants.GAME_RECORDER_FRAGMENT_FLAG);
            }
        });
    }
    private void setNewGameContainerClickListener(LinearLayout _gameContainer){
        _gameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing CURRENT_GAME and setting newGameFreshLoad are the flags the recorder
                // reads to tell a new game from a loaded one.
                mainActivity.mGames.CURRENT_GAME = null;
                mainActivity.FRAGMENT_GAME_RECORDER.GAME_LOADED_FROM_DB = false;
                mainActivity.FRAGMENT_GAME_RECORDER.newGameFreshLoad = true;
                mainActivity.mGlobals.goToFragment(R.id.nav_game_recorder,Constants.GAME_RECORDER_FRAGMENT_FLAG);
            }
        });
    }
    private void setDeleteButtonListener(ImageButton btn, String gameName){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) stops a back press or outside tap from dismissing the
                // dialog, so one of the two buttons must be chosen.
                new AlertDialog.Builder(mainActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning_delete_game_title)
                        .setMessage(getString(R.string.warning_delete_game_details) + " " + gameName + "?")
                        .setPositiveButton(R.string.feedback_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The game object is looked up by name at confirm time and passed
                                // to deleteGame.
                                mainActivity.mGames.deleteGame(mainActivity.mGames.AllMyGames.get(gameName));
                                dialog.cancel();
                                // A full rebuild reloads games through loadAllGames, so the
                                // deleted row disappears and allGamesNamesList is refreshed.
                                buildGamesList();
                            }
                        })
                        .setNegativeButton(R.string.feedback_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the dialog; nothing is deleted or rebuilt.
                                dialog.cancel();
                            }
                        }).show();
            }
        });

    }
    ///////////////////////////////////////////////
    ///////////////////////////////////////////////

}
