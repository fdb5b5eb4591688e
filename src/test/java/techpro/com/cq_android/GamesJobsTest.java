package techpro.com.cq_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {
    private GatewayStandIn gateway;
    private Phone phone;

    @After
    public void close() {
        if (phone != null) phone.close();
    }

    @Test
    public void gamesListShowsTheSeededDemosAndOpensThemOrANewGameInTheRecorder() {
        connectWithTargetedMinis();
        phone.drawer(R.id.settings_games);

        assertEquals(Arrays.asList("Game 2|3|1", "Game 3|6|1", "Warmup|23|1"),
                rows("SELECT name, num_clays, is_demo_game FROM game_details ORDER BY name"));
        assertEquals(Arrays.asList("32"), rows("SELECT COUNT(*) FROM game_commands"));
        ViewGroup list = v(R.id.games_scroll_view_container);
        assertEquals(4, list.getChildCount());
        assertTrue(texts(list.getChildAt(0)).contains("New Game"));
        assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("Game 2", " 1", " 3", " 0:17")));
        assertTrue(texts(list.getChildAt(2)).contains("Game 3"));
        assertTrue(texts(list.getChildAt(3)).containsAll(Arrays.asList("Warmup", " 23", " 0:51")));
        assertNull(deleteButton(list));

        list.getChildAt(2).performClick();
        phone.idle(300);
        assertEquals(10, phone.main.mGlobals.ON_FRAGMENT_FLAG);
        assertEquals(3, recorder().FRAG_STATE);
        assertEquals("Game 3", phone.text(R.id.game_name_field));
        assertEquals("6/6", phone.text(R.id.clayTargetNumber));
        assertEquals("0:20 / 0:20", phone.text(R.id.timeText));
        assertEquals("Pro", texts(this.<Spinner>v(R.id.diffDropDown).getSelectedView()).get(0));
        assertFalse(v(R.id.addClayBtn).isClickable());

        phone.drawer(R.id.settings_games);
        this.<ViewGroup>v(R.id.games_scroll_view_container).getChildAt(0).performClick();
        phone.idle(300);
        assertEquals(1, recorder().FRAG_STATE);
        assertEquals("New Game", phone.text(R.id.game_name_field));
        assertEquals("0/0", phone.text(R.id.clayTargetNumber));
        assertEquals("-", phone.text(R.id.ftFieldRotDegree));
    }

    @Test
    public void recorderRecordsALiveGamePlaysItOnTheMinisSavesItAndTheListDeletesIt() {
        openNewGameInRecorder();
        View field = v(R.id.tttgrFieldContainer);
        ViewGroup overlay = v(R.id.tttgrFieldContainer2);
        float cx = field.getWidth() / 2f, cy = field.getHeight() / 2f, r = Math.min(cx, cy);
        int before = gateway.received().size();
        phone.main.findViewById(254).performClick();
        press(R.id.recordBtn);
        awaitRecordingTick(24);
        assertFalse(v(R.id.recordBtn).isClickable());
        Phone.touch(field, MotionEvent.ACTION_DOWN, cx + r, cy);
        assertTrue(overlay.getChildAt(0) instanceof CircularSeekBar);
        Phone.touch(field, MotionEvent.ACTION_UP, cx + r, cy);
        phone.main.findViewById(GatewayStandIn.BRAVO).performClick();
        awaitRecordingTick(64);
        Phone.touch(field, MotionEvent.ACTION_DOWN, cx, cy - 10);
        Phone.touch(field, MotionEvent.ACTION_UP, cx, cy - 10);
        press(R.id.stopBtn);
        assertEquals(new ArrayList<String>(), Phone.sentSince(gateway, before));
        assertEquals(3, recorder().FRAG_STATE);
        assertEquals("2/2", phone.text(R.id.clayTargetNumber));
        assertEquals("0:03 / 0:03", phone.text(R.id.timeText));
        assertEquals(Arrays.asList("1°", "0°", "44°"),
                Arrays.asList(phone.text(R.id.ftFieldRotDegree), phone.text(R.id.ftFieldRolDegree), phone.text(R.id.ftFieldTilDegree)));

        phone.type(R.id.game_name_field, "Range");
        Spinner difficulty = v(R.id.diffDropDown);
        difficulty.setSelection(2);
        phone.idle(100);
        assertEquals("Pro", texts(difficulty.getSelectedView()).get(0));
        phone.tap(R.id.saveFullBtn);
        assertEquals("Game Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("3|2|2|3|0"),
                rows("SELECT diff_level, num_clays, num_machines, run_time, is_demo_game FROM game_details WHERE name = 'Range'"));
        assertEquals(Arrays.asList("1|90__,__127__,__255|1|310__,__311|0__,__1", "2|1__,__127__,__51|3|310|0"),
                rows("SELECT throw_id, clay_positions, clay_time, clay_machines, clay_machines_indexes FROM game_commands WHERE game_name = 'Range' ORDER BY throw_id"));

        phone.type(R.id.game_name_field, "Warmup");
        phone.tap(R.id.saveFullBtn);
        assertEquals("Demo Game", answer(null));
        assertEquals(Arrays.asList("Warmup|23"), rows("SELECT name, num_clays FROM game_details WHERE name = 'Warmup'"));
        List<String> played = new ArrayList<>();
        int seen = gateway.received().size();
        press(R.id.playBtn);
        long end = System.currentTimeMillis() + 15000;
        while ((played.size() < 5 || recorder().FRAG_STATE == 4) && System.currentTimeMillis() < end) {
            phone.idle(50);
            List<byte[]> got = gateway.received();
            for (; seen < got.size(); seen++)
                if (got.get(seen)[1] != 0x23)
                    played.add((got.get(seen)[1] == 0x0D ? "" : recorder().GAME_TEMP.game_current_time + ": ") + Phone.hex(got.get(seen)));
        }
        assertEquals(Arrays.asList("0: 01 0C 01 36", "1: 01 64 01 36 00 5A 7F 01", "1: 01 64 01 37 00 5A 7F 01",
                "3: 01 64 01 36 00 01 7F CD", "01 0D 01 36"), played);

        phone.drawer(R.id.settings_games);
        ViewGroup list = v(R.id.games_scroll_view_container);
        View bar = list.getChildAt(list.getChildCount() - 1);
        assertTrue(texts(bar).containsAll(Arrays.asList("Range", " 2", " 0:03")));
        deleteButton(bar).performClick();
        phone.idle(100);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" Range?"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("1"), rows("SELECT COUNT(*) FROM game_details WHERE name = 'Range'"));
        deleteButton(bar).performClick();
        phone.idle(100);
        assertEquals("Delete Game", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("0"), rows("SELECT COUNT(*) FROM game_details WHERE name = 'Range'"));
        assertEquals(Arrays.asList("0"), rows("SELECT COUNT(*) FROM game_commands WHERE game_name = 'Range'"));
        assertEquals(4, this.<ViewGroup>v(R.id.games_scroll_view_container).getChildCount());
    }

    @Test
    public void recorderAddsEditsAndDeletesClaysOverwritesASavedGameAndBrowsesGames() {
        openNewGameInRecorder();
        press(R.id.addClayBtn);
        settle();
        assertEquals("1/1", phone.text(R.id.clayTargetNumber));
        assertEquals(Arrays.asList("0°", "0°", "50°"),
                Arrays.asList(phone.text(R.id.ftFieldRotDegree), phone.text(R.id.ftFieldRolDegree), phone.text(R.id.ftFieldTilDegree)));

        seekTo(4);
        assertEquals("-", phone.text(R.id.ftFieldRotDegree));
        typeAngle(R.id.ftFieldRotDegree, "200");
        typeAngle(R.id.ftFieldRolDegree, "-45");
        typeAngle(R.id.ftFieldTilDegree, "60");
        assertEquals("2/2", phone.text(R.id.clayTargetNumber));
        assertEquals(Arrays.asList("200°", "-30°", "60°"),
                Arrays.asList(phone.text(R.id.ftFieldRotDegree), phone.text(R.id.ftFieldRolDegree), phone.text(R.id.ftFieldTilDegree)));

        seekTo(5);
        press(R.id.addClayBtn);
        assertEquals("Can't add clay: Previous Clay Too Close", ShadowToast.getTextOfLatestToast());
        seekTo(8);
        press(R.id.addClayBtn);
        settle();
        assertEquals("3/3", phone.text(R.id.clayTargetNumber));
        seekTo(0);
        press(R.id.deleteBtn);
        settle();
        assertEquals("2/2", phone.text(R.id.clayTargetNumber));

        phone.type(R.id.game_name_field, "Trap 1");
        phone.tap(R.id.saveFullBtn);
        assertEquals(Arrays.asList("2"), rows("SELECT num_clays FROM game_details WHERE name = 'Trap 1'"));
        assertEquals(Arrays.asList("200__,__1__,__255|4", "0__,__128__,__128|8"),
                rows("SELECT clay_positions, clay_time FROM game_commands WHERE game_name = 'Trap 1' ORDER BY throw_id"));

        phone.tap(R.id.loadFullBtn);
        assertEquals(8, phone.main.mGlobals.ON_FRAGMENT_FLAG);
        ViewGroup list = v(R.id.games_scroll_view_container);
        list.getChildAt(list.getChildCount() - 1).performClick();
        phone.idle(300);
        assertEquals("Trap 1", phone.text(R.id.game_name_field));
        seekTo(4);
        typeAngle(R.id.ftFieldRotDegree, "100");
        phone.tap(R.id.saveFullBtn);
        assertEquals("Overwrite Game?", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("100__,__1__,__255|4", "0__,__128__,__128|8"),
                rows("SELECT clay_positions, clay_time FROM game_commands WHERE game_name = 'Trap 1' ORDER BY throw_id"));
        phone.tap(R.id.saveFullBtn);
        assertEquals("Game Hasn't Changed", ShadowToast.getTextOfLatestToast());

        press(R.id.prevGameButton);
        assertEquals("Warmup", phone.text(R.id.game_name_field));
        assertEquals("23/23", phone.text(R.id.clayTargetNumber));
        press(R.id.nextGameButton);
        assertEquals("Trap 1", phone.text(R.id.game_name_field));
        assertFalse(v(R.id.nextGameButton).isClickable());

        // The app starts again with the games stored; deleting the loaded game falls back to Warmup.
        phone.close();
        phone = new Phone();
        phone.drawer(R.id.settings_games);
        list = v(R.id.games_scroll_view_container);
        list.getChildAt(list.getChildCount() - 1).performClick();
        phone.idle(300);
        assertEquals("Trap 1", phone.text(R.id.game_name_field));
        phone.tap(R.id.loadFullBtn);
        list = v(R.id.games_scroll_view_container);
        deleteButton(list.getChildAt(list.getChildCount() - 1)).performClick();
        phone.idle(100);
        assertEquals("Delete Game", answer(DialogInterface.BUTTON_POSITIVE));
        phone.drawer(R.id.nav_game_recorder);
        phone.idle(300);
        assertEquals("Warmup", phone.text(R.id.game_name_field));
    }

    @Test
    @Config(qualifiers = "+xlarge")
    public void developerModeGameBuilderFieldShowsTheArrowAndThrowsAClayWithoutSending() {
        connectWithTargetedMinis();
        for (int i = 0; i < 10; i++) phone.drawer(R.id.dev_hidden);
        assertTrue(phone.main.mMenu.NAV_VIEW.getMenu().findItem(R.id.hidden_view_game_builder).isVisible());
        phone.drawer(R.id.hidden_view_game_builder);
        phone.idle(300);
        View field = v(R.id.tttgbFieldContainer);
        ViewGroup overlay = v(R.id.tttgbFieldContainer2);
        float cx = field.getWidth() / 2f, cy = field.getHeight() / 2f;
        int before = gateway.received().size();

        Phone.touch(field, MotionEvent.ACTION_DOWN, cx, cy + Math.min(cx, cy));
        assertEquals("180°", phone.text(R.id.tttgbFieldRotDegree));
        assertEquals("60°", phone.text(R.id.tttgbFieldTilDegree));
        assertEquals(180f, ((CircularSeekBar) overlay.getChildAt(0)).getRotation(), 0.01);
        Phone.touch(field, MotionEvent.ACTION_UP, cx, cy + Math.min(cx, cy));
        assertEquals(1, overlay.getChildCount());
        assertFalse(overlay.getChildAt(0) instanceof CircularSeekBar);
        phone.idle(1300);
        assertEquals(0, overlay.getChildCount());
        assertEquals(new ArrayList<String>(), Phone.sentSince(gateway, before));

        // On a tablet (xhdpi) each control button gets 10 px shown as 5 dp.
        for (int id : new int[]{R.id.gcNewBtn, R.id.gcLoadBtn, R.id.gcSaveBtn, R.id.gcDifficultyBtn, R.id.gcPreviousBtn,
                R.id.gcNextBtn, R.id.gcPlayBtn, R.id.gcPauseBtn, R.id.gcStopBtn, R.id.gcRecordBtn})
            assertEquals(5, v(id).getPaddingLeft());
        // The info bar sits in the builder's stats bar each time the screen opens.
        assertEquals(1, this.<ViewGroup>v(R.id.gameStatsContainer).getChildCount());
        phone.drawer(R.id.settings_games);
        phone.drawer(R.id.hidden_view_game_builder);
        phone.idle(300);
        assertEquals(1, this.<ViewGroup>v(R.id.gameStatsContainer).getChildCount());
    }

    private void connectWithTargetedMinis() {
        gateway = new GatewayStandIn();
        phone = new Phone();
        phone.connectToMinis(gateway);
    }

    private void openNewGameInRecorder() {
        connectWithTargetedMinis();
        phone.drawer(R.id.settings_games);
        this.<ViewGroup>v(R.id.games_scroll_view_container).getChildAt(0).performClick();
        phone.idle(300);
    }

    private GameRecorderFragment recorder() {
        return phone.main.FRAGMENT_GAME_RECORDER;
    }

    /** A recorder button as the user reaches it: only while the screen lets it be pressed. */
    private void press(int id) {
        assertTrue(phone.top().getResources().getResourceEntryName(id) + " is off", v(id).isClickable());
        phone.tap(id);
    }

    private void typeAngle(int id, String degrees) {
        phone.type(id, degrees);
        settle();
    }

    /**
     * Draws the screen, as the phone does after each change (the recorder's time bar counts its clays
     * while drawing), then lets the recorder's 50 ms follow-up run.
     */
    private void settle() {
        View root = phone.top().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        phone.idle(100);
    }

    /** Drags the recorder's time bar to a second, as a finger does. */
    private void seekTo(int second) {
        settle();
        SeekBar bar = (SeekBar) find(v(R.id.seekbarContainer), x -> x instanceof DottedSeekBar);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * second / (float) bar.getMax();
        Phone.touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        Phone.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        settle();
    }

    /** Presses a button of the latest alert (none: just closes it) and returns its title. */
    private String answer(Integer button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String title = shadowOf(dialog).getTitle().toString();
        if (button == null) dialog.dismiss();
        else dialog.getButton(button).performClick();
        phone.idle(100);
        return title;
    }

    /** Waits on the recording's own 50 ms timer (a wall-clock thread) for a tick; 20 ticks a second. */
    private void awaitRecordingTick(int tick) {
        phone.idle(50);
        long end = System.currentTimeMillis() + 10000;
        while (IntervalRunner._timerCountStatic < tick) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(1_000_000);
        }
    }

    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = phone.main.mGames.DB_Helper.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), wanted);
                if (found != null) return found;
            }
        return null;
    }

    /** A game bar's delete button (its other image buttons are icons). */
    private static View deleteButton(View bar) {
        return find(bar, x -> x instanceof ImageButton && x.getParent() instanceof RelativeLayout);
    }

    private <T extends View> T v(int id) {
        return phone.view(id);
    }
}
