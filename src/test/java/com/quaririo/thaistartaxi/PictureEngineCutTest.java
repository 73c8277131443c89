/*
 * Robolectric tests of the vehicle picture list and of the engine-cut screen. The picture list is
 * opened from a row's popup, from the main menu, or built without an imei. The engine-cut tests
 * read the command log of the TrackingServer test server to check what was sent, including that
 * nothing is sent for a vehicle outside the login's account. The expected texts, colours and
 * counts come from that server's data.
 */
package com.quaririo.thaistartaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Host;
import stubserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureEngineCutTest {

    @Test
    public void vehiclePopupShowsItsLastPictures() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        // menu2 on row 0 opens the pictures of the first vehicle: two rows are expected for it,
        // against three for the whole account below.
        Flows.pickFromRowPopup(main, 0, R.id.menu2);
        RecyclerView list = main.findViewById(R.id.list);
        Host.waitFor(() -> list.getChildCount() == 2);

        assertEquals("2026-12-18 09:14:30", Flows.text(list, 0, R.id.picture_capture_time));
        assertEquals("เปิดประตู", Flows.text(list, 0, R.id.picture_type));
        ImageView image = list.getChildAt(0).findViewById(R.id.imglastPic);
        // the placeholder is the launcher icon; the loaded picture is 160 by 90
        Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
    }

    @Test
    public void mainMenuShowsThePicturesOfAllTheAccountsVehicles() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        shadowOf(main).clickMenuItem(R.id.menu_picture);
        Host.waitFor(() -> main.findViewById(R.id.list) != null);
        RecyclerView list = main.findViewById(R.id.list);
        Host.waitFor(() -> list.getChildCount() == 3);

        assertEquals("ผู้โดยสารขึ้น", Flows.text(list, 2, R.id.picture_type));
    }

    @Test
    public void aPictureGridMadeWithoutAnImeiShowsAllTheAccountsPictures() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        // newInstance is given only the number 2 and no imei, so the list must cover the whole
        // account; commitNow makes the view exist before findViewById runs.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, PictureFragment.newInstance(2)).commitNow();
        RecyclerView list = main.findViewById(R.id.list);
        Host.waitFor(() -> list.getChildCount() == 3);
    }

    @Test
    public void engineCutAndCancelReachTheServer() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        Flows.pickFromRowPopup(main, 1, R.id.menu3);
        TextView response = main.findViewById(R.id.tv_resp);
        assertEquals("ทข 5678", ((TextView) main.findViewById(R.id.tv_plate_no)).getText().toString());

        main.findViewById(R.id.btn_engine_cut1).performClick();
        Host.waitFor(() -> response.getText().length() > 0);
        assertEquals("ทะเบียน ทข 5678: ส่งคำสั่ง (ดับเครื่อง) ไปยังรถของท่านแล้ว กรุณารอระบบดำเนินการ",
                response.getText().toString());
        // 0xff0000ff is opaque blue for an accepted command, while the refusal test below expects
        // opaque red, 0xffff0000.
        assertEquals(0xff0000ff, response.getCurrentTextColor());

        main.findViewById(R.id.btn_engine_cut0).performClick();
        // The second wait is on different text because the response view still holds the first
        // message.
        Host.waitFor(() -> response.getText().toString().contains("ยกเลิกดับเครื่อง"));
        // Each logged command reads as the login, the action and the imei, so both presses must
        // appear for the same vehicle.
        assertTrue(TrackingServer.start().commands().contains("somchai engine-cut 860000000000002"));
        assertTrue(TrackingServer.start().commands().contains("somchai engine-cut-cancel 860000000000002"));
    }

    @Test
    public void engineCutOfAVehicleNotTheLoginsIsRefused() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        Bundle args = new Bundle();
        args.putString("imei", "860000000000011");
        args.putString("plate_no", "มก 1111");
        // The fragment is built by hand with an imei from the other account, one that this login's
        // list never offers.
        EngineCutFragment fragment = new EngineCutFragment();
        fragment.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, fragment).commitNow();

        main.findViewById(R.id.btn_engine_cut1).performClick();
        TextView response = main.findViewById(R.id.tv_resp);
        Host.waitFor(() -> response.getText().length() > 0);
        assertEquals("ไม่พบรถ IMEI 860000000000011 ในบัญชีนี้", response.getText().toString());
        assertEquals(0xffff0000, response.getCurrentTextColor());
        // The refusal must come without the command being sent to the server.
        assertTrue(!TrackingServer.start().commands().contains("somchai engine-cut 860000000000011"));
    }
}
