/*
 * Checks the bridge calls that hand work to Android or to other SDKs: the support mail intent, an
 * Adjust event, the exit dialog and the failure path of the Facebook image share. Each result is
 * observed through Robolectric shadows or through the recording stubs of Adjust and UnityPlayer.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.lormevel.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Support mail, Adjust event, exit dialog and Facebook image share. */
public class GameBridgeTest extends GameFixture {
    @Test
    public void supportMailIntent() {
        GameSDK.getInstance().openCSMail(activity, "100042", "12", "S1");
        // openCSMail starts a chooser whose wrapped intent carries the address, the subject and a
        // body containing the user id passed in.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@hazereverb.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("HazeReverb support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("100042"));
        // The mailto selector limits the chooser to apps that handle mail.
        assertEquals("mailto:", mail.getSelector().getData().toString());
    }

    @Test
    public void adjustEvent() {
        FlyFunGameApi.adjustTrackEvent("lvl10x");
        // The token passes through unchanged as the first recorded event.
        assertEquals("lvl10x", Adjust.trackedEvents.get(0).eventToken);
    }

    @Test
    public void exitDialogCancelKeepsTheGame() {
        FlyFunGameApi.showExitView();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the click posted before the dialog state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookImageShareWithBadData() {
        // Image data that cannot be decoded ends in a failure callback to the given object and
        // method rather than in an exception.
        FlyFunGameApi.FaceBookSharingBit("Share", "OnShare", "not base64 %%", "caption", "#tag");
        // Index 0 holds the init message, so the share failure is the second message. It is plain
        // text rather than JSON, so it is compared whole.
        assertEquals("Share.OnShare(facebook图片分享失败:bit为null)", UnityPlayer.messages.get(1));
    }
}
