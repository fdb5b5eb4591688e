package techpro.com.cq_android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * This is a database helper which handles saving, loading, creating and deleting the data throughout the application
 */

public class DBGamesHelper extends SQLiteOpenHelper {

    //  DEBUGGING VARS
    private boolean
            METHOD_TRACE_DEBUGGING = false,                 //  Verbose Method Debugging
            DB_DEBUGGING = false
    ;

    //  App Data
    private static final String DATABASE_NAME = "cq_mini_games_v11";
    private static final int DATABASE_VERSION = 11;

    //  Game Details Table
    private static final String TABLE_GAME_DETAILS = "game_details";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_DIFFICULTY_LEVEL = "diff_level";
    private static final String KEY_NUMBER_OF_CLAYS = "num_clays";
    private static final String KEY_NUMBER_OF_MACHINES = "num_machines";
    private static final String KEY_RUN_TIME = "run_time";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_CREATION_DATETIME = "created";
    private static final String KEY_IS_DEMO_GAME = "is_demo_game";

    //  Game Commands Table
    private static final String TABLE_GAME_COMMANDS = "game_commands";
    private static final String KEY_GAME_NAME = "game_name";
    private static final String KEY_THROW_ID = "throw_id";
    private static final String KEY_CLAY_POSITIONS = "clay_positions";
    private static final String KEY_CLAY_TIME = "clay_time";
    private static final String KEY_CLAY_MACHINES = "clay_machines";
    private static final String KEY_CLAY_X_OFFSET = "x_offset";
    private static final String KEY_CLAY_Y_OFFSET = "y_offset";
    private static final String KEY_CLAY_MACHINES_INDEXES = "clay_machines_indexes";

    //  Main App data
    private MainActivity mainActivity;

    //  Game details table column indexes
    private static final int COL_INDEX_ID = 0;
    /**
     * These positions follow the column order of the CREATE TABLE in onCreate, because every query
     * uses SELECT *. Adding or reordering a column means updating them.
     */
    private static final int COL_INDEX_NAME = 1;
    private static final int COL_INDEX_DIFFICULTY_LEVEL = 2;
    private static final int COL_INDEX_NUMBER_OF_CLAYS = 3;
    private static final int COL_INDEX_NUMBER_OF_MACHINES = 4;
    private static final int COL_INDEX_RUN_TIME = 5;
    private static final int COL_INDEX_AUTHOR = 6;
    private static final int COL_INDEX_CREATION_DATETIME = 7;
    private static final int COL_INDEX_IS_DEMO_GAME = 8;

    //  Game commands table column indexes
    private static final int COL_INDEX_THROW_ID = 2;
    /**
     * In game_commands, id is column 0 and game_name is column 1, so throw_id starts at 2. The
     * same rule about column order applies here.
     */
    private static final int COL_INDEX_CLAY_POSITIONS = 3;
    private static final int COL_INDEX_CLAY_TIME = 4;
    private static final int COL_INDEX_CLAY_MACHINES = 5;
    private static final int COL_INDEX_CLAY_X_OFFSET = 6;
    private static final int COL_INDEX_CLAY_Y_OFFSET = 7;
    private static final int COL_INDEX_CLAY_MACHINES_INDEXES = 8;


    /**
     * This is the constructor of the class currently passing in the context and version data to the superclass
     * @param context
     */
    public DBGamesHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Sets up the values required for other in class functions to work that do not get passed through the constructor used
     * @param act   MainActivity object
     */
    public void setup(MainActivity act) {
        if (METHOD_TRACE_DEBUGGING) DebugLog.loge("Method Started");

        mainActivity = act;
    }

    /**
     * When the database is first created this function is called and the correct tables and columns is set up
     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (METHOD_TRACE_DEBUGGING) DebugLog.loge("Method Started");

        String SQL_CREATE_G_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GAME_DETAILS + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_NAME + " TEXT, " + KEY_DIFFICULTY_LEVEL + " INTEGER, " + KEY_NUMBER_OF_CLAYS + " INTEGER, " + KEY_NUMBER_OF_MACHINES + " INTEGER, " + KEY_RUN_TIME + " INTEGER," + KEY_AUTHOR + " TEXT, " + KEY_CREATION_DATETIME + " TEXT, " + KEY_IS_DEMO_GAME + " INTEGER);";
        db.execSQL(SQL_CREATE_G_DETAILS_TABLE);

        String SQL_CREATE_G_COMMANDS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GAME_COMMANDS + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_GAME_NAME + " TEXT, " + KEY_THROW_ID + " INTEGER, " + KEY_CLAY_POSITIONS + " TEXT, " + KEY_CLAY_TIME + " INTEGER, " + KEY_CLAY_MACHINES + " TEXT, " + KEY_CLAY_X_OFFSET + " INTEGER, " + KEY_CLAY_Y_OFFSET + " INTEGER, " + KEY_CLAY_MACHINES_INDEXES + " TEXT);";
        db.execSQL(SQL_CREATE_G_COMMANDS_TABLE);
    }

    /**
     * Called when the database version changes; makes sure the tables exist
     * @param db            SQLiteDatabase
     * @param oldVersion    Old version
     * @param newVersion    New version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate only runs CREATE TABLE IF NOT EXISTS, so an upgrade keeps the existing tables
        // and rows exactly as they are. A changed column list only reaches a newly created
        // database, such as one under a new DATABASE_NAME.
        onCreate(db);
    }

    //  GAME MANAGEMENT ACTIONS

    /**
     * This is the function used to save a game
     * @param mGame         Game object
     */
    public int saveGame(Game mGame) {
        // setup() must have been called first, since every outcome reports through mainActivity.
        if (METHOD_TRACE_DEBUGGING) DebugLog.loge("Method Started");
        int returnVal;
        // The name is the uniqueness key: gameExists matches on name only, and command rows link
        // to their game by name alone.
        if (!gameExists(mGame)) {
            if (DB_DEBUGGING) DebugLog.loge(mGame.getName() + " Game does not already exist");

            SQLiteDatabase db = this.getWritableDatabase();

            // Return codes are 1 for a name already taken, 2 for a failed details insert, 3 for a
            // failed commands insert and 4 for saved. updateGame switches on these values.
            if (saveGameDetails(mGame, db) == -1) {
                mainActivity.mGlobals.dialog_alert("Error Saving Game Details", "Sorry, there was an issue trying to save this game. Please try again later.");
                returnVal = Constants.GAMES_SAVE_ER_DETAILS_FAIL;
                // With showStatus false this silently removes any rows already written under this
                // name from both tables and drops the name from mGames. A failed save so leaves no
                // half-written game.
                deleteGame(mGame, false);
            } else if (saveGameCommands(mGame, db) == -1) {
                mainActivity.mGlobals.dialog_alert("Error Saving Game Commands", "Sorry, there was an issue trying to save this game. Please try again later.");
                returnVal = Constants.GAMES_SAVE_ER_COMMANDS_FAIL;
                deleteGame(mGame, false);
            } else {
                // Demo games (is_demo_game == 1) are saved without the toast.
                if (mGame.is_demo_game != 1) mainActivity.mGlobals.toast("Game Saved!");
                // Only a game whose details and commands were both written is registered in
                // memory.
                mainActivity.mGames.addGame(mGame.game_name, mGame);
                returnVal = Constants.GAMES_SAVE_OK;
            }

            db.close();
        } else {
            if (DB_DEBUGGING) DebugLog.loge(mGame.getName() + " Game already exists");
            mainActivity.mGlobals.dialog_alert("Game: '" + mGame.getName() + "' Already Exists",
                    "Each game you save must have a unique name. Please change the name of this game if you would like to save it.");
            returnVal = Constants.GAMES_SAVE_ER_NAME_ALREADY_EXISTS;
        }

        return returnVal;
    }

    /**
     * This function method inserts the main 'details' part of the game into the database and returns any caught errors
     * @param mGame
     * @param db
     * @return
     */
    private long saveGameDetails(Game mGame, SQLiteDatabase db) {
        ContentValues details = new ContentValues();
        details.put(KEY_NAME, mGame.game_name);
        details.put(KEY_DIFFICULTY_LEVEL, Integer.valueOf(mGame.game_difficulty_level));
        details.put(KEY_NUMBER_OF_CLAYS, Integer.valueOf(mGame.number_of_clays));
        details.put(KEY_NUMBER_OF_MACHINES, Integer.valueOf(mGame.getNumberOfMachines()));
        details.put(KEY_RUN_TIME, mGame.total_run_time);

        // Only games whose name is in DEMO_GAMES_NAMES keep their own author. Every other game has
        // game_author overwritten on the passed object with the user's author before it is
        // written. getGameInDB later matches on that stored author.
        if (mainActivity.mGlobals.DEMO_GAMES_NAMES.contains(mGame.game_name)) details.put(KEY_AUTHOR, mGame.game_author);
        else {
            mGame.game_author = mainActivity.mGlobals.getUserAuthor();
            details.put(KEY_AUTHOR, mGame.game_author);
        }

        details.put(KEY_CREATION_DATETIME, mainActivity.mGlobals.getTodayTimeStamp());

        details.put(KEY_IS_DEMO_GAME, Integer.valueOf(mGame.is_demo_game));

        // insert returns the new row id, or -1 on failure, which saveGame treats as the error
        // value.
        return db.insert(TABLE_GAME_DETAILS, null, details);
    }

    /**
     * Insert all commands for fire the correct throws into the datbase and return any error messages caught.
     * @param mGame
     * @param db
     * @return
     */
    private long saveGameCommands(Game mGame, SQLiteDatabase db) {
        long insertError = 0;
        // Throws are numbered 1 to number_of_clays, and every per-throw collection is read with
        // that same number through get(i). Zero clays writes no rows and returns 0.
        for (int i = 1; i <= mGame.number_of_clays; i++) {
            ContentValues commands = new ContentValues();
            commands.put(KEY_GAME_NAME, mGame.getName());
            commands.put(KEY_THROW_ID, i);
            // "__,__" is the separator between values. loadGameCommands and getGameInDB split on
            // the same string, so all three must change together.
            commands.put(KEY_CLAY_POSITIONS, mainActivity.mGlobals.intArrayToStringDelSeparated(mGame.clayPositions.get(i), Constants.STR_SEPERATOR));
            commands.put(KEY_CLAY_TIME, mGame.clayTimes.get(i));
            commands.put(KEY_CLAY_X_OFFSET, mGame.clayXPos.get(i));
            commands.put(KEY_CLAY_Y_OFFSET, mGame.clayYPos.get(i));
            commands.put(KEY_CLAY_MACHINES, mainActivity.mGlobals.intArrListToStringDelSeparated(mGame.clayMachineIDs.get(i), Constants.STR_SEPERATOR));
            commands.put(KEY_CLAY_MACHINES_INDEXES, mainActivity.mGlobals.intArrListToStringDelSeparated(mGame.clayMachineIndexes.get(i), Constants.STR_SEPERATOR));

            // This stops at the first failed insert. Rows written before it stay until saveGame
            // deletes the game by name.
            if (db.insert(TABLE_GAME_COMMANDS, null, commands) == -1) {
                insertError = -1;
                break;
            }
        }

        return insertError;
    }

    /**
     * Query all the games stored in the database and add them to an array to display on the load/delete screen
     */
    public void loadAllGames() {
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_GAME_DETAILS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The in-memory list is cleared first so it mirrors the database. If game_details holds a
        // name twice, only its first row is loaded.
        mainActivity.mGames.removeAllGames();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                if (!mainActivity.mGames.AllMyGames.containsKey(cursor.getString(COL_INDEX_NAME))) {
                    String _GAME_NAME = cursor.getString(COL_INDEX_NAME);
                    Game _GAME = new Game(_GAME_NAME, cursor.getString(COL_INDEX_AUTHOR), cursor.getInt(COL_INDEX_DIFFICULTY_LEVEL));

                    _GAME.number_of_clays = cursor.getInt(COL_INDEX_NUMBER_OF_CLAYS);
                    _GAME.number_of_machines = cursor.getInt(COL_INDEX_NUMBER_OF_MACHINES);
                    _GAME.total_run_time = cursor.getInt(COL_INDEX_RUN_TIME);
                    _GAME.creation_date = cursor.getString(COL_INDEX_CREATION_DATETIME);
                    _GAME.is_demo_game = cursor.getInt(COL_INDEX_IS_DEMO_GAME);
                    // The game enters mGames only inside loadGameCommands, once per command row. A
                    // details row with no command rows is therefore never listed.
                    loadGameCommands(_GAME_NAME, _GAME);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

    }

    /**
     * Query all the configured throws into the game which are set to execute
     * @param _GameName     Name of the game to load the commands for from the database
     * @param _Game         Game objects of that _GameName
     */
    private void loadGameCommands(String _GameName, Game _Game) {
        String selectCMDsQuery = "SELECT * FROM " + TABLE_GAME_COMMANDS + " WHERE " + KEY_GAME_NAME + " = ?";

        SQLiteDatabase cmdDB = this.getReadableDatabase();
        Cursor cmdCursor = cmdDB.rawQuery(selectCMDsQuery, new String[]{String.valueOf(_GameName)});

        // looping through all rows and adding each throw to the game
        if (cmdCursor.moveToFirst()) {
            do {
                // throw_id and clay_time are read as text and parsed, so a non-numeric value
                // throws NumberFormatException.
                int _throw_id = Integer.parseInt(cmdCursor.getString(COL_INDEX_THROW_ID));
                int[] _positions = mainActivity.mGlobals.stringDelSeparatedToIntArr(cmdCursor.getString(COL_INDEX_CLAY_POSITIONS), Constants.STR_SEPERATOR);
                int _x_pos = cmdCursor.getInt(COL_INDEX_CLAY_X_OFFSET);
                int _y_pos = cmdCursor.getInt(COL_INDEX_CLAY_Y_OFFSET);
                int _clay_time = Integer.parseInt(cmdCursor.getString(COL_INDEX_CLAY_TIME));
                ArrayList<Integer> _machines_targeted = mainActivity.mGlobals.stringDelSeparatedToIntArrayList(cmdCursor.getString(COL_INDEX_CLAY_MACHINES), Constants.STR_SEPERATOR);
                ArrayList<Integer> _machines_targeted_indexes = mainActivity.mGlobals.stringDelSeparatedToIntArrayList(cmdCursor.getString(COL_INDEX_CLAY_MACHINES_INDEXES), Constants.STR_SEPERATOR);
                // The positions string must hold at least three values, or indexing _positions
                // throws.
                _Game.addLoadedThrow(_throw_id, _positions[0], _positions[1], _positions[2], _clay_time, _machines_targeted, _x_pos, _y_pos, _machines_targeted_indexes);
                // This runs for every command row with the same Game object, so the entry is
                // re-added once per throw.
                mainActivity.mGames.addGame(_GameName, _Game);

                if (DB_DEBUGGING){
                    DebugLog.loge("AllMyGames Size: " + mainActivity.mGames.AllMyGames.size());
                    DebugLog.loge("AllMyGames Game: " + _GameName);
                }

            } while (cmdCursor.moveToNext());
        }
        cmdCursor.close();
    }

    /**
     * This function is called when the game is being tested on the control screen, it will query the database and check if the currently loaded game
     * exists already in persistent memory (i.e. the hard drive) so it will always be run with the latest settings
     * @param game      Game object to be checked in the database
     * @return          Returns a game object that is loaded from database which includes the same values as Game passed through the parameter
     */
    public Game getGameInDB(Game game){
        Game _GAME = null;
        // This matches name and author together. A game is returned only when exactly one row
        // matches; otherwise the result is null.
        String selectQuery = "SELECT * FROM " + TABLE_GAME_DETAILS + " WHERE " + KEY_NAME + " = ? AND " + KEY_AUTHOR + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // The author passed in must equal the stored one, which for non-demo games is the user's
        // author set by saveGameDetails.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(game.game_name), String.valueOf(game.game_author)});
        int numberOfRowsReturned = cursor.getCount();
        if (numberOfRowsReturned == 1) {
            if (cursor.moveToFirst()) {
                String _GAME_NAME = cursor.getString(COL_INDEX_NAME);
                _GAME = new Game(_GAME_NAME, cursor.getString(COL_INDEX_AUTHOR), cursor.getInt(COL_INDEX_DIFFICULTY_LEVEL));

                _GAME.number_of_clays = cursor.getInt(COL_INDEX_NUMBER_OF_CLAYS);
                _GAME.number_of_machines = cursor.getInt(COL_INDEX_NUMBER_OF_MACHINES);
                _GAME.total_run_time = cursor.getInt(COL_INDEX_RUN_TIME);
                _GAME.creation_date = cursor.getString(COL_INDEX_CREATION_DATETIME);
                _GAME.is_demo_game = cursor.getInt(COL_INDEX_IS_DEMO_GAME);

                String selectCMDsQuery = "SELECT * FROM " + TABLE_GAME_COMMANDS + " WHERE " + KEY_GAME_NAME + " = ?";

                SQLiteDatabase cmdDB = this.getReadableDatabase();
                Cursor cmdCursor = cmdDB.rawQuery(selectCMDsQuery, new String[]{String.valueOf(_GAME_NAME)});

                // looping through all rows and adding each throw to the game
                if (cmdCursor.moveToFirst()) {
                    do {
                        int[] _positions = mainActivity.mGlobals.stringDelSeparatedToIntArr(cmdCursor.getString(COL_INDEX_CLAY_POSITIONS), Constants.STR_SEPERATOR);
                        ArrayList<Integer> _machines_targeted = mainActivity.mGlobals.stringDelSeparatedToIntArrayList(cmdCursor.getString(COL_INDEX_CLAY_MACHINES), Constants.STR_SEPERATOR);
                        ArrayList<Integer> _machines_targeted_indexes = mainActivity.mGlobals.stringDelSeparatedToIntArrayList(cmdCursor.getString(COL_INDEX_CLAY_MACHINES_INDEXES), Constants.STR_SEPERATOR);
                        // Rows are decoded as in loadGameCommands, but throw_id and clay_time come
                        // through getInt, and the game is not added to mGames.
                        _GAME.addLoadedThrow(cmdCursor.getInt(COL_INDEX_THROW_ID), _positions[0], _positions[1], _positions[2], cmdCursor.getInt(COL_INDEX_CLAY_TIME), _machines_targeted, cmdCursor.getInt(COL_INDEX_CLAY_X_OFFSET), cmdCursor.getInt(COL_INDEX_CLAY_Y_OFFSET), _machines_targeted_indexes);
                    } while (cmdCursor.moveToNext());
                }
                cmdCursor.close();

            } else {
                DebugLog.loge("First row is empty");
            }
        } else {
            DebugLog.loge("Wrong number of rows returned: " + numberOfRowsReturned);
        }
        cursor.close();

        return _GAME;
    }

    /**
     * Check if game exists in the database, used to avoid duplicate games and unnecessary processes
     * @param mGame     Game object
     * @return          True if game exists in the database
     */
    public boolean gameExists(Game mGame){
        boolean returnVal = false;
        String selectQuery = "SELECT * FROM " + TABLE_GAME_DETAILS + " WHERE " + KEY_NAME + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mGame.getName())});
        // Any row with this name counts, whatever its author.
        if (cursor.getCount() <= 0) {
            cursor.close();
            returnVal = false;
        } else {
            cursor.close();
            returnVal = true;
        }

        return returnVal;
    }

    /**
     * Returns the number of games stored within the database
     * @return      Number of games within the database
     */
    public int getNumberofGames(){
        int storedGamesCount = 0;
        // Select All Query
        String countQuery = "SELECT * FROM " + TABLE_GAME_DETAILS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        storedGamesCount = cursor.getCount();
        cursor.close();

        return storedGamesCount;
    }

    /**
     * This function can be passed a game, and this function will check to see if that game already exists, if the game exists it will be removed from the database
     * and the current one saved. If it does not exist, it will simply be added to the database.
     * @param mGame     Game object
     * @return          Returns the status code of the save (4 when the game was saved)
     */
    public int updateGame(Game mGame) {
        //  First we delete the game then we add it (effectively updating it) to ensure no duplicates and to ensure that the data stored is accurate
        deleteGame(mGame, false);
        // saveGame has already shown its own alert or toast for each outcome, so the messages
        // below come in addition. The code from saveGame is returned unchanged. Code 1 arises only
        // if the delete left a row with this name.
        int returnVal = saveGame(mGame);

        switch (returnVal){
            case Constants.GAMES_SAVE_ER_DETAILS_FAIL:
            case Constants.GAMES_SAVE_ER_COMMANDS_FAIL:
            case Constants.GAMES_SAVE_ER_NAME_ALREADY_EXISTS:
                mainActivity.mGlobals.dialog_alert("Error Updating Game",
                        "Sorry, there was an issue trying to save this game. Please try again later.");
                break;

            case Constants.GAMES_SAVE_OK:
                mainActivity.mGlobals.toast("Game Saved!");
                break;
        }

        return returnVal;
    }

    /**
     * Delete game from the database
     * @param mGame
     */
    public void deleteGame(Game mGame, boolean showStatus){
        SQLiteDatabase db = this.getWritableDatabase();

        // This deletes by name only, so every row sharing the name goes.
        int deleteDetails = db.delete(TABLE_GAME_DETAILS, KEY_NAME + " = ?", new String[]{String.valueOf(mGame.getName())});
        if (deleteDetails <= 0) DebugLog.loge("ERROR Deleting Details");
        else DebugLog.log(deleteDetails + " Game Details Deleted");

        // The reported status follows the commands table alone. A game with no command rows
        // reports an error even when its details row was removed.
        boolean deletionStatus = false;
        int deleteCMDs = db.delete(TABLE_GAME_COMMANDS, KEY_GAME_NAME + " = ?", new String[]{String.valueOf(mGame.getName())});
        if (deleteCMDs <= 0){
            DebugLog.loge("ERROR Deleting Commands");
            deletionStatus = false;
        } else {
            DebugLog.log(deleteCMDs + "Game Commands Deleted");
            deletionStatus = true;
        }

        if (deletionStatus){
            if (showStatus) mainActivity.mGlobals.toast("Game Deleted");
        } else {
            if (showStatus) mainActivity.mGlobals.toast("Error Deleting Game");
        }

        // The name is removed from the in-memory list whatever the database outcome was.
        mainActivity.mGames.removeGame(mGame.getName());

        db.close();
    }

    /**
     * Delete game overload function, to delete game via passing in the name of the game
     * @param mGameName
     */
    public void deleteGame(String mGameName){
        SQLiteDatabase db = this.getWritableDatabase();

        int deleteDetails = db.delete(TABLE_GAME_DETAILS, KEY_NAME + " = ?", new String[]{String.valueOf(mGameName)});
        if (deleteDetails <= 0) DebugLog.loge("ERROR Deleting Details");
        else DebugLog.log(deleteDetails + " Game Details Deleted");

        boolean deletionStatus = false;
        int deleteCMDs = db.delete(TABLE_GAME_COMMANDS, KEY_GAME_NAME + " = ?", new String[]{String.valueOf(mGameName)});
        if (deleteCMDs <= 0){
            DebugLog.loge("ERROR Deleting Commands");
            deletionStatus = false;
        } else {
            DebugLog.log(deleteCMDs + "Game Commands Deleted");
            deletionStatus = true;
        }

        if (deletionStatus){
            // This overload always shows a toast, unlike the Game version, whose messages depend
            // on showStatus.
            mainActivity.mGlobals.toast("Game Successfully Deleted");
        } else {
            mainActivity.mGlobals.toast("Error Deleting Game");
        }

        mainActivity.mGames.removeGame(mGameName);

        db.close();
    }
}
