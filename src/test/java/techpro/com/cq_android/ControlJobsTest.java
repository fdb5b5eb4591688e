package techpro.com.cq_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.devadvance.circularseekbar.CircularSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {
    private GatewayStandIn gateway;
    private Phone phone;

    @After
    public void close() {
        if (phone != null) phone.close();
    }

    @Test
    public void speedControlRunsTypedAndSlidSpeedsThrowsNudgesAndStops() {
        connectWithTargetedMinis();
        phone.drawer(R.id.nav_speed_control);

        phone.type(R.id.rotateSliderSpeed, "12");
        phone.type(R.id.rollSliderSpeed, "0");
        phone.type(R.id.tiltSliderSpeed, "30");
        assertEquals(192, this.<SeekBar>v(R.id.rotateSlider).getProgress());
        assertEquals(128, this.<SeekBar>v(R.id.rollSlider).getProgress());
        assertEquals(255, this.<SeekBar>v(R.id.tiltSlider).getProgress());
        assertEquals("12", phone.text(R.id.rotateSliderSpeed));
        assertEquals("24", phone.text(R.id.tiltSliderSpeed));
        assertEquals(toMinis("66", "C0 80 FF"), sentBy(() -> phone.tap(R.id.goButton)));

        // A box committed empty or with only a minus sign shows its slider's speed again.
        phone.type(R.id.rotateSliderSpeed, "");
        phone.type(R.id.rollSliderSpeed, "-");
        assertEquals("12", phone.text(R.id.rotateSliderSpeed));
        assertEquals("0", phone.text(R.id.rollSliderSpeed));
        assertEquals(192, this.<SeekBar>v(R.id.rotateSlider).getProgress());
        assertEquals(128, this.<SeekBar>v(R.id.rollSlider).getProgress());

        SeekBar roll = v(R.id.rollSlider);
        assertEquals(toMinis("66", "C0 00 FF"), sentBy(() -> {
            Phone.touch(roll, MotionEvent.ACTION_DOWN, 0, roll.getHeight() / 2f);
            Phone.touch(roll, MotionEvent.ACTION_UP, 0, roll.getHeight() / 2f);
        }));
        assertEquals("-24", phone.text(R.id.rollSliderSpeed));

        assertEquals(toMinis("04", ""), sentBy(() -> phone.tap(R.id.throwButton)));
        assertEquals(1, gateway.mini(GatewayStandIn.ALPHA).clays);
        assertEquals(1, gateway.mini(GatewayStandIn.BRAVO).clays);
        assertEquals(toMinis("05", ""), sentBy(() -> phone.tap(R.id.nudgeButton)));

        assertEquals(toMinis("88", ""), sentBy(() -> phone.tap(R.id.stopButton)));
        for (int id : new int[]{R.id.rotateSlider, R.id.rollSlider, R.id.tiltSlider})
            assertEquals(128, this.<SeekBar>v(id).getProgress());
        assertEquals("0", phone.text(R.id.rollSliderSpeed));
        assertEquals(toMinis("66", "80 80 80"), sentBy(() -> phone.tap(R.id.goButton)));
    }

    @Test
    public void positionalControlGoesToSteppedAndTypedDegrees() {
        connectWithTargetedMinis();
        phone.drawer(R.id.nav_positional_control);

        phone.type(R.id.rotPosSelector, "270");
        phone.tap(R.id.rotPosUpBtn);
        phone.tap(R.id.rolPosUpBtn);
        phone.tap(R.id.rolPosUpBtn);
        phone.type(R.id.tilPosSelector, "75");
        phone.tap(R.id.tilPosDownBtn);
        assertEquals("271°", phone.text(R.id.rotPosSelector));
        assertEquals("2°", phone.text(R.id.rolPosSelector));
        assertEquals("59°", phone.text(R.id.tilPosSelector));
        assertEquals(toMinis("64", "01 0F 88 F2"), sentBy(() -> phone.tap(R.id.goButton)));

        phone.type(R.id.rolPosSelector, "-45");
        phone.tap(R.id.rotPosDownBtn);
        assertEquals("-30°", phone.text(R.id.rolPosSelector));
        assertEquals(toMinis("64", "01 0E 01 F2"), sentBy(() -> phone.tap(R.id.goButton)));

        // A field committed empty or with only a minus sign keeps its last position.
        phone.type(R.id.rolPosSelector, "");
        phone.type(R.id.tilPosSelector, "-");
        assertEquals("-30°", phone.text(R.id.rolPosSelector));
        assertEquals("59°", phone.text(R.id.tilPosSelector));
        assertEquals(toMinis("64", "01 0E 01 F2"), sentBy(() -> phone.tap(R.id.goButton)));
    }

    @Test
    public void automaticPlaysSteppedAndTypedCountAndInterval() {
        connectWithTargetedMinis();
        phone.drawer(R.id.nav_auto);

        phone.tap(R.id.numClaysUpBtn);
        phone.tap(R.id.numClaysUpBtn);
        phone.tap(R.id.intClaysUpBtn);
        assertEquals("2", phone.text(R.id.numClaysSelector));
        assertEquals("3", phone.text(R.id.intClaysSelector));
        assertEquals(toMinis("65", "02 04"), sentBy(() -> phone.tap(R.id.goButton)));

        phone.type(R.id.numClaysSelector, "20");
        phone.type(R.id.intClaysSelector, "40");
        phone.tap(R.id.intClaysDownBtn);
        phone.type(R.id.numClaysSelector, "");
        assertEquals("20", phone.text(R.id.numClaysSelector));
        assertEquals("14", phone.text(R.id.intClaysSelector));
        assertEquals(toMinis("65", "14 0F"), sentBy(() -> phone.tap(R.id.goButton)));
    }

    @Test
    public void throwFieldAimsRotateTiltAndRollAndThrowsOnRelease() {
        connectWithTargetedMinis();
        phone.drawer(R.id.nav_throw);
        phone.idle(300);
        View field = v(R.id.tttFieldContainer);
        ViewGroup overlay = v(R.id.tttFieldContainer2);
        float cx = field.getWidth() / 2f, cy = field.getHeight() / 2f, r = Math.min(cx, cy);

        List<String> sent = sentBy(() -> {
            Phone.touch(field, MotionEvent.ACTION_DOWN, cx + r, cy);
            assertEquals("90°", phone.text(R.id.tttFieldRotDegree));
            assertEquals("60°", phone.text(R.id.tttFieldTilDegree));
            assertEquals("0°", phone.text(R.id.tttFieldRolDegree));
            assertEquals(1, overlay.getChildCount());
            assertEquals(90f, ((CircularSeekBar) overlay.getChildAt(0)).getRotation(), 0.01);
            Phone.touch(field, MotionEvent.ACTION_MOVE, cx + r * 0.866f, cy + r / 2);
            assertEquals("15°", phone.text(R.id.tttFieldRolDegree));
            Phone.touch(field, MotionEvent.ACTION_UP, cx + r * 0.866f, cy + r / 2);
            assertEquals(1, overlay.getChildCount());
            assertFalse(overlay.getChildAt(0) instanceof CircularSeekBar);
        });
        assertEquals(toMinis("64", "00 5A BF 01"), sent);
        phone.idle(1200);
        assertEquals(0, overlay.getChildCount());

        sent = sentBy(() -> {
            Phone.touch(field, MotionEvent.ACTION_DOWN, cx, cy - 10);
            Phone.touch(field, MotionEvent.ACTION_UP, cx, cy - 10);
        });
        assertEquals("1°", phone.text(R.id.tttFieldRotDegree));
        assertEquals("44°", phone.text(R.id.tttFieldTilDegree));
        assertEquals(toMinis("64", "00 01 7F CD"), sent);
        phone.idle(1200);

        // A drag from just below the left turned clockwise past straight up stays at the top of
        // the roll range; mirrored on the right it stays at the bottom.
        sent = sentBy(() -> {
            Phone.touch(field, MotionEvent.ACTION_DOWN, cx - r, cy + r / 10);
            Phone.touch(field, MotionEvent.ACTION_MOVE, cx + r / 10, cy - r);
            assertEquals("30°", phone.text(R.id.tttFieldRolDegree));
            Phone.touch(field, MotionEvent.ACTION_UP, cx + r / 10, cy - r);
        });
        assertEquals(2, sent.size());
        assertEquals("FF", sent.get(0).split(" ")[6]);
        phone.idle(1200);
        sent = sentBy(() -> {
            Phone.touch(field, MotionEvent.ACTION_DOWN, cx + r, cy + r / 10);
            Phone.touch(field, MotionEvent.ACTION_MOVE, cx - r / 10, cy - r);
            assertEquals("-30°", phone.text(R.id.tttFieldRolDegree));
            Phone.touch(field, MotionEvent.ACTION_UP, cx - r / 10, cy - r);
        });
        assertEquals(2, sent.size());
        assertEquals("01", sent.get(0).split(" ")[6]);
    }

    private void connectWithTargetedMinis() {
        gateway = new GatewayStandIn();
        phone = new Phone();
        phone.connectToMinis(gateway);
    }

    /** The packets to minis the user's action made the app send (the Machines screen's calls left out). */
    private List<String> sentBy(Runnable user) {
        int from = gateway.received().size();
        user.run();
        phone.idle(300);
        return Phone.sentSince(gateway, from);
    }

    private static List<String> toMinis(String code, String payload) {
        String tail = payload.isEmpty() ? "" : " " + payload;
        return Arrays.asList("01 " + code + " 01 36" + tail, "01 " + code + " 01 37" + tail);
    }

    private <T extends View> T v(int id) {
        return phone.view(id);
    }
}
