/*
 * Keeps the app's in-memory catalogue of games and links it to the database helper and to the
 * stats bar on the builder screen. Each game is stored in a map keyed by name and in three name
 * lists: non-demo names, demo names, and a combined list. addGame and removeGame re-sort the
 * combined list so demo names come first, then the rest, each group A–Z ignoring case. setup
 * creates the database helper and loads saved games. setupGamesContainer then finds the stats bar
 * layout, and setupDefaultGames must come after it, because it adds a view to that layout before
 * it creates any missing demo games.
 */
package techpro.com.cq_android;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class Games {
    private LinearLayout gamesInfoBarButtonContainer; // container added to the games stats bar

    public ArrayList<String> gamesNamesList = new ArrayList<String>(); // List of the games that are not demo games
    public ArrayList<String> gamesNamesListDemos = new ArrayList<String>(); // List of the demo games
    public ArrayList<String> allGamesNamesList = new ArrayList<String>(); // List of all games, these two lists added up
    /**
     * The map keeps insertion order, not sorted order. Code that needs the demo-first alphabetical
     * order must read allGamesNamesList instead.
     */
    public LinkedHashMap<String, Game> AllMyGames = new LinkedHashMap<String, Game>(); // key is the game name

    /**
     * Set by loadGame, by the Warmup branch of buildDemoGame, and by deleteGame. It stays null
     * until buildDemoGames has run.
     */
    public Game CURRENT_GAME; // Current loaded game, so that we can get the clayPositions array.
    private Game DEFAULT_GAME; // default game
    private Game tempGame; // used for creating new games

    private boolean METHOD_TRACE_DEBUGGING = false; // used to trace methods that are called for program flow
    private boolean GAME_CREATION_DEBUGGING = false;
    private boolean rebuildDemoGames = false; // Sets Demo Games to default new state

    private MainActivity mainActivity;
    /**
     * Null until setup runs. Every database call here goes through it, so setup must come before
     * loadAllGames, hasGameChanged, buildDemoGames and the save, overwrite and delete methods.
     */
    public DBGamesHelper DB_Helper;

    public LinearLayout gameStatsContainer; // Layout that the games info bar container is added to


    public Games(MainActivity act) {
        mainActivity = act;
    }


    /**
     * Works only in memory. The database row and CURRENT_GAME are left as they are. An unknown
     * name changes nothing, but the combined list is still re-sorted.
     */
    public void removeGame(String gameName) {
        if (AllMyGames.containsKey(gameName)) {
            AllMyGames.remove(gameName);
        }

        if (gamesNamesList.contains(gameName)) {
            gamesNamesList.remove(gameName);
        }

        if (gamesNamesListDemos.contains(gameName)) {
            gamesNamesListDemos.remove(gameName);
        }

        if (allGamesNamesList.contains(gameName)) {
            allGamesNamesList.remove(gameName);
        }

        sortAllGamedNamesList();
    }


    public void addGame(String gameName, Game game) {
        // An existing entry under the same name is kept, not replaced by the new Game object.
        if (!AllMyGames.containsKey(gameName)) {
            AllMyGames.put(gameName, game);
        }

        // Only the value 1 marks a demo game; any other value files the name as non-demo. A name
        // already in one list is not moved if its flag later changes.
        if (game.is_demo_game == 1) {
            if (!gamesNamesListDemos.contains(gameName)) {
                gamesNamesListDemos.add(gameName);
            }
        } else {
            if (!gamesNamesList.contains(gameName)) {
                gamesNamesList.add(gameName);
            }
        }

        if (!allGamesNamesList.contains(gameName)) {
            allGamesNamesList.add(gameName);
        }

        sortAllGamedNamesList();
    }


    // Sort List
    private void sortAllGamedNamesList() {
        // The combined list keeps the demo games first, followed by the other games
        // First we get all the games that are not demo games
        ArrayList<String> tempList = new ArrayList<>();

        // Example: demo names [Warmup, Game 2] and a combined list [zeta, Warmup, alpha, Game 2].
        // This loop collects [zeta, alpha].
        for (int i = 0; i < allGamesNamesList.size(); i++) {
            if (!gamesNamesListDemos.contains(allGamesNamesList.get(i))) {
                tempList.add(allGamesNamesList.get(i));
            }
        }

        for (int i = 0; i < tempList.size(); i++) {
            // After this loop only demo names are left in the combined list, [Warmup, Game 2] in
            // the example.
            if (allGamesNamesList.contains(tempList.get(i))) {
                allGamesNamesList.remove(tempList.get(i));
            }
        }

        // Now Both arrays are sorted from A-Z
        Collections.sort(tempList, String.CASE_INSENSITIVE_ORDER);
        // The demo names become [Game 2, Warmup] and tempList becomes [alpha, zeta]. Appending
        // gives [Game 2, Warmup, alpha, zeta].
        Collections.sort(allGamesNamesList, String.CASE_INSENSITIVE_ORDER);

        // then we append the non-demo games after the demo games
        for (int i = 0; i < tempList.size(); i++) {
            // The guard stops a name that sits in both category lists from being appended twice.
            if (!allGamesNamesList.contains(tempList.get(i))) {
                allGamesNamesList.add(tempList.get(i));
            }
        }
    }


    /**
     * Logs one error-level line per entry with its position, such as "[0] alpha".
     */
    private void debugAllNamesList(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            mainActivity.DEBUG.loge("[" + i + "] " + list.get(i));
        }
    }

    /**
     * CURRENT_GAME and DEFAULT_GAME are not cleared, so they keep pointing at the Game objects
     * from before the clear.
     */
    public void removeAllGames() {
        AllMyGames.clear();
        gamesNamesList.clear();
        gamesNamesListDemos.clear();
        allGamesNamesList.clear();
    }


    public boolean gameExists(String gameName) {
        boolean exists = false;

        // The name must be a map key and also be in one of the two category lists; the combined
        // list is not checked. A name that is only in allGamesNamesList counts as missing.
        if (AllMyGames.containsKey(gameName)
                && (gamesNamesList.contains(gameName) || gamesNamesListDemos.contains(gameName))) {
            exists = true;
        }

        return exists;
    }


    // Compares the given game with its saved copy in the database,
    // returns true if they differ or the game is not in the database
    public boolean hasGameChanged(Game _game) {
        boolean gameMismatch = false;

        // Get game from DataBase
        Game GameInDB = DB_Helper.getGameInDB(_game);


        if (GameInDB != null) {
            // Scalar fields are checked in a fixed order, and the first difference ends the chain.
            // Only that field's name is logged, and the collections are not compared.
            if (!GameInDB.game_name.equals(_game.game_name)) {
                mainActivity.DEBUG.loge("Compare Games Fail: game_name");
                gameMismatch = true;
            } else if (!GameInDB.game_author.equals(_game.game_author)) {
                mainActivity.DEBUG.loge("Compare Games Fail: game_author");
                gameMismatch = true;
            } else if (GameInDB.game_difficulty_level != _game.game_difficulty_level) {
                mainActivity.DEBUG.loge("Compare Games Fail: game_difficulty_level");
                gameMismatch = true;
            } else if (GameInDB.number_of_clays != _game.number_of_clays) {
                mainActivity.DEBUG.loge("Compare Games Fail: number_of_clays");
                gameMismatch = true;
            } else if (GameInDB.number_of_machines != _game.number_of_machines) {
                mainActivity.DEBUG.loge("Compare Games Fail: number_of_machines");
                gameMismatch = true;
            } else if (GameInDB.total_run_time != _game.total_run_time) {
                mainActivity.DEBUG.loge("Compare Games Fail: total_run_time");
                gameMismatch = true;
            } else if (GameInDB.is_demo_game != _game.is_demo_game) {
                mainActivity.DEBUG.loge("Compare Games Fail: is_demo_game");
                gameMismatch = true;
            } else {
                // Positions are looked up by key 1 through the local game's count. Entries in the
                // database copy beyond that count are never visited.
                for (int i = 1; i <= _game.clayPositions.size(); i++) {
                    if (!mainActivity.mGlobals.compareIntArrays(_game.clayPositions.get(i), GameInDB.clayPositions.get(i))) {
                        mainActivity.DEBUG.loge("Compare Games Fail: clayPositions");
                        gameMismatch = true;
                        break;
                    }
                }

                if (!gameMismatch) {
                    // Only the values are compared, each taken in its own map's iteration order.
                    // Two maps with the same times under different keys can still compare as
                    // equal.
                    Integer[] _arrLocal = _game.clayTimes.values().toArray(new Integer[_game.clayTimes.values().size()]);
                    Integer[] _arrDB = GameInDB.clayTimes.values().toArray(new Integer[GameInDB.clayTimes.values().size()]);
                    if (!mainActivity.mGlobals.compareIntArrays(_arrLocal, _arrDB)) {
                        mainActivity.DEBUG.loge("Compare Games Fail: clayTimes");
                        gameMismatch = true;
                    }
                }

                if (!gameMismatch) {
                    // Same walk as the positions: for each key, the lists of machine IDs are
                    // turned into arrays and compared whole.
                    for (int i = 1; i <= _game.clayMachineIDs.size(); i++) {
                        ArrayList<Integer> arrListLocal = _game.clayMachineIDs.get(i);
                        ArrayList<Integer> arrListDB = GameInDB.clayMachineIDs.get(i);

                        Integer[] arrLocal = arrListLocal.toArray(new Integer[arrListLocal.size()]);
                        Integer[] arrDB = arrListDB.toArray(new Integer[arrListDB.size()]);

                        if (!mainActivity.mGlobals.compareIntArrays(arrLocal, arrDB)) {
                            mainActivity.DEBUG.loge("Compare Games Fail: clayMachineIDs");

                            // for debugging the mismatch
                            mainActivity.DEBUG.loge("Local Length: " + arrLocal.length);
                            mainActivity.DEBUG.loge("DB Length: " + arrDB.length);
                            mainActivity.DEBUG.loge("Local | DB");
                            // Stops at the shorter length so that logging two arrays of different
                            // lengths does not index past the end.
                            for (int x = 0; x < Math.min(arrLocal.length, arrDB.length); x++) {
                                mainActivity.DEBUG.loge(arrLocal[x] + " | " + arrDB[x]);
                            }

                            gameMismatch = true;
                            break;
                        }
                    }
                }
            } // end compare arrays
        } else {
            mainActivity.DEBUG.loge("Compare Games Fail: Game not found in DB");
            // A game with no saved copy counts as changed, so a game that was never saved always
            // reports true.
            gameMismatch = true;
        }

        return gameMismatch;
    }


    /************************************************************************************************************************************
     *                                                                      GAME LOADING
     * **********************************************************************************************************************************
     */

    public void setup() {
        // The helper must be built and set up before loadAllGames, which depends on it.
        DB_Helper = new DBGamesHelper(mainActivity);
        DB_Helper.setup(mainActivity);
        loadAllGames();
    }


    public void setupGamesContainer() {
        if (METHOD_TRACE_DEBUGGING)
        {
            mainActivity.DEBUG.log("Method Started");
        }


        // The builder layout is inflated anew each time its screen opens, so the lookup happens each
        // time; the reload happens only once for this Games instance.
        if (gameStatsContainer == null) {
            // The reload runs before the lookup below, so at this moment gameStatsContainer still
            // being null is what marks the first call.
            loadAllGames();
        }
        gameStatsContainer = mainActivity.findViewById(R.id.gameStatsContainer);
    }


    public void setupDefaultGames() {
        if (METHOD_TRACE_DEBUGGING)
        {
            mainActivity.DEBUG.log("Method Started");
        }


        // Needs gameStatsContainer already found by setupGamesContainer; otherwise adding the view
        // fails.
        buildLoadedGameContainer();  // This builds the games info bar container

        // set up demo games the first time
        buildDemoGames();
    }


    /**
     * Warmup is built first because its branch sets CURRENT_GAME and DEFAULT_GAME. The other two
     * branches only add a game when its name is missing.
     */
    public void buildDemoGames() {
        // if this boolean is set, this will delete the demo games and recreate them
        if (rebuildDemoGames) {
            mainActivity.DEBUG.log("Rebuilding All Demo Games");
            // Removes the three demo rows from the database by name before the build calls below.
            DB_Helper.deleteGame(Constants.DEMO_GAME_WARMUP);
            DB_Helper.deleteGame(Constants.GAME_2_NAME);
            DB_Helper.deleteGame(Constants.GAME_3_NAME);
        }


        buildDemoGame(Constants.DEMO_GAME_WARMUP);
        buildDemoGame(Constants.GAME_2_NAME);
        buildDemoGame(Constants.GAME_3_NAME);

        mainActivity.DEBUG.log("Num Games in DB: " + DB_Helper.getNumberofGames());
    }


    private void buildDemoGame(String game_name) {
        if (METHOD_TRACE_DEBUGGING)
        {
            mainActivity.DEBUG.log("Method Started");
        }

        // One list holding the broadcast address is built per call and passed to every throw of
        // that call.
        ArrayList<Integer> machineIDs = new ArrayList<>(); machineIDs.add(Constants.XBEE_BROADCAST_ADDRESS); // machine ID used for every demo throw

        switch (game_name) {
            case Constants.DEMO_GAME_WARMUP:
                // add name to demo game names so we keep track
                if (!mainActivity.mGlobals.DEMO_GAMES_NAMES.contains(Constants.DEMO_GAME_WARMUP)) mainActivity.mGlobals.DEMO_GAMES_NAMES.add(Constants.DEMO_GAME_WARMUP);

                if (!AllMyGames.containsKey(Constants.DEMO_GAME_WARMUP)) {
                    tempGame = new Game(Constants.DEMO_GAME_WARMUP, mainActivity.getString(R.string.games_author_cq), 2);

                    tempGame.addThrow(1, 1, 128, 3, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 254, 128, 5, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 1, 128, 7, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 254, 128, 9, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 1, 128, 11, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 254, 128, 13, machineIDs, 0, 0, false);

                    tempGame.addThrow(1, 128, 1, 16, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 128, 254, 18, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 128, 1, 20, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 128, 254, 22, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 128, 1, 24, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 128, 254, 26, machineIDs, 0, 0, false);

                    tempGame.addThrow(180, 1, 0, 30, machineIDs, 0, 0, false);
                    tempGame.addThrow(90, 254, 254, 32, machineIDs, 0, 0, false);
                    tempGame.addThrow(270, 1, 0, 34, machineIDs, 0, 0, false);
                    tempGame.addThrow(200, 254, 254, 36, machineIDs, 0, 0, false);
                    tempGame.addThrow(45, 1, 0, 38, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 128, 128, 40, machineIDs, 0, 0, false);

                    tempGame.addThrow(80, 1, 254, 43, machineIDs, 0, 0, false);
                    tempGame.addThrow(110, 254, 1, 45, machineIDs, 0, 0, false);
                    tempGame.addThrow(5, 1, 254, 47, machineIDs, 0, 0, false);
                    tempGame.addThrow(330, 254, 1, 49, machineIDs, 0, 0, false);
                    tempGame.addThrow(1, 128, 128, 51, machineIDs, 0, 0, false);

                    tempGame.is_demo_game = 1;
                    // Matches the fourth argument of the last throw, 51.
                    tempGame.total_run_time = 51;


                    // The game is added to memory first, then saved to the database as a new row.
                    addGame(Constants.DEMO_GAME_WARMUP, tempGame); saveNewGame(tempGame);
                    // DEFAULT_GAME is Warmup, whether it is created here or already present.
                    DEFAULT_GAME = tempGame;

                    // Makes the new Warmup the current game by looking it up in the map it was
                    // just added to.
                    loadGame(Constants.DEMO_GAME_WARMUP);
                } else {
                    // The demo game is already loaded, keep the current game or fall back to it
                    if (CURRENT_GAME == null) CURRENT_GAME = AllMyGames.get(Constants.DEMO_GAME_WARMUP);
                    DEFAULT_GAME = AllMyGames.get(Constants.DEMO_GAME_WARMUP);
                    // Looks the current game up again by name, so CURRENT_GAME becomes whatever
                    // instance AllMyGames holds now. If that name is no longer a key, CURRENT_GAME
                    // becomes null.
                    loadGame(CURRENT_GAME.getName());
                }
                break;

            case Constants.GAME_2_NAME:
                // add name to demo game names so we keep track
                if (!mainActivity.mGlobals.DEMO_GAMES_NAMES.contains(Constants.GAME_2_NAME)) mainActivity.mGlobals.DEMO_GAMES_NAMES.add(Constants.GAME_2_NAME);

                if (!AllMyGames.containsKey(Constants.GAME_2_NAME)) {
                    tempGame = new Game(Constants.GAME_2_NAME, mainActivity.getString(R.string.games_author_cq), 2);

                    tempGame.addThrow(50, 120, 1, 0, machineIDs, 0, 0, false);
                    tempGame.addThrow(180, 160, 255, 5, machineIDs, 0, 0, false);
                    tempGame.addThrow(150, 100, 125, 17, machineIDs, 0, 0, false);

                    tempGame.is_demo_game = 1;
                    // Matches the fourth argument of the last throw, 17.
                    tempGame.total_run_time = 17;
                    addGame(Constants.GAME_2_NAME, tempGame); saveNewGame(tempGame);
                }

                break;

            case Constants.GAME_3_NAME:
                if (!mainActivity.mGlobals.DEMO_GAMES_NAMES.contains(Constants.GAME_3_NAME)) mainActivity.mGlobals.DEMO_GAMES_NAMES.add(Constants.GAME_3_NAME);

                if (!AllMyGames.containsKey(Constants.GAME_3_NAME)) {
                    tempGame = new Game(Constants.GAME_3_NAME, mainActivity.getString(R.string.games_author_cq), 3);

                    tempGame.addThrow(50, 120, 1, 0, machineIDs, 0, 0, false);
                    tempGame.addThrow(180, 160, 255, 2, machineIDs, 0, 0, false);
                    tempGame.addThrow(150, 100, 125, 8, machineIDs, 0, 0, false);

                    tempGame.addThrow(200, 10, 200, 14, machineIDs, 0, 0, false);
                    tempGame.addThrow(10, 100, 125, 16, machineIDs, 0, 0, false);
                    tempGame.addThrow(300, 50, 200, 20, machineIDs, 0, 0, false);

                    tempGame.is_demo_game = 1;
                    // Matches the fourth argument of the last throw, 20.
                    tempGame.total_run_time = 20;
                    addGame(Constants.GAME_3_NAME, tempGame); saveNewGame(tempGame);

                }
                break;
        }
    }


    private void buildLoadedGameContainer() {
        // Set up linear Layout Container for the games info bar
        if (METHOD_TRACE_DEBUGGING)
        {
            mainActivity.DEBUG.log("Method Started");
        }

        gamesInfoBarButtonContainer = new LinearLayout(mainActivity);
        gamesInfoBarButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 with weight 80 lets the parent LinearLayout share out its width by weight,
        // and this child gets 80 parts of the weight total.
        LinearLayout.LayoutParams GIBC_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 80);
        gamesInfoBarButtonContainer.setLayoutParams(GIBC_params);
        gamesInfoBarButtonContainer.setGravity(Gravity.CENTER);

        // Each call adds one more container, so calling this twice puts two containers in the
        // stats bar.
        gameStatsContainer.addView(gamesInfoBarButtonContainer);
    }


    public void loadAllGames() {
        if (METHOD_TRACE_DEBUGGING)
        {
            mainActivity.DEBUG.log("Method Started");
        }

        // The map and the three lists are emptied before the helper loads, so games from an
        // earlier load do not stay around unless the load brings them back.
        removeAllGames();
        DB_Helper.loadAllGames();
    }


    private void loadGame(String gameName) {
        if (METHOD_TRACE_DEBUGGING)
        {
            mainActivity.DEBUG.log("Method Started");
        }


        // make the named game the current game
        CURRENT_GAME = AllMyGames.get(gameName);

        if (GAME_CREATION_DEBUGGING) {
            mainActivity.DEBUG.loge("Game ID: " + gameName);
            mainActivity.DEBUG.loge("Game Name: " + CURRENT_GAME.getName());
        }
    }


    /************************************************************************************************************************************
     *                                                                      GAME METHODS
     * **********************************************************************************************************************************
     */
    public void saveNewGame (Game gameToSave) {
        // Hands the game to the helper's save call, the path used for games not yet stored.
        DB_Helper.saveGame(gameToSave);
    }

    public void overwriteGame(Game gameToSave) {
        // Hands the game to the helper's update call, for a game that already has a saved row.
        DB_Helper.updateGame(gameToSave);
    }

    public void deleteGame(Game mGame) {
        // TextUtils.equals compares the two names and also treats two null names as equal.
        if (TextUtils.equals(CURRENT_GAME.getName(), mGame.getName())) {
            // Deleting the current game falls back to DEFAULT_GAME, Warmup.
            CURRENT_GAME = DEFAULT_GAME;
        }

        // The database row is deleted before the in-memory entries are removed.
        DB_Helper.deleteGame(mGame, true);

        // The name leaves the map and every names list.
        AllMyGames.remove(mGame.getName());
        // Removing an entry from an already sorted list keeps the rest in demo-first A–Z order, so
        // no re-sort is needed.
        gamesNamesList.remove(mGame.getName());
        gamesNamesListDemos.remove(mGame.getName());
        allGamesNamesList.remove(mGame.getName());
    }
}
