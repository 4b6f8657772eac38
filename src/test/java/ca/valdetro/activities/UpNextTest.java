package ca.valdetro.activities;

import static ca.valdetro.activities.PlayerSteps.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.objects.UpNextManager;

/**
 * Up next, near the end of an episode. Up next is offered for episodes only, and only clear content
 * (trailers) plays here, since every protected stream's licence is refused: so no player ever reaches an
 * episode's end, and the test ticks an up-next manager on the episode's player as its clock would.
 */
@RunWith(RobolectricTestRunner.class)
public class UpNextTest extends AppTestCase {

    /** Signs in and opens the player of episode 405 (next: 406), which ends on the refused licence's error. */
    private static VideoPlayerActivity episodePlayer() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        PlayerSteps.onWifi();
        DetailsActivity details = PlayerSteps.openDetails(home, 405);
        details.findViewById(R.id.details_button_play).performClick();
        VideoPlayerActivity player = PlayerSteps.openPlayer(details).get();
        idleUntil("the DRM error", () -> !PlayerSteps.dialogText().isEmpty());
        return player;
    }

    /** Ticks the countdown 49 s before the end and waits for the next episode's data. */
    private static View countdown(UpNextManager upNext, VideoPlayerActivity player) throws InterruptedException {
        View overlay = player.findViewById(R.id.upnextview);
        upNext.updateTime(1_000_000, 1_200_000);
        assertEquals(View.GONE, overlay.getVisibility());
        upNext.updateTime(1_150_500, 1_200_000);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("49s", ((TextView) player.findViewById(R.id.upnextcount)).getText().toString());
        idleUntil("the next episode's data", upNext::isNextContentLoaded);
        return overlay;
    }

    @Test
    public void afterTheCountdownTheThirdEpisodeInARowAsksIfStillWatchingThenStartsTheNext() throws Exception {
        VideoPlayerActivity player = episodePlayer();
        UpNextManager upNext = new UpNextManager(180, "405", player.findViewById(R.id.upnextview), 2, player);
        View overlay = countdown(upNext, player);
        player.findViewById(R.id.cancel_upnext).performClick();
        upNext.updateTime(1_160_000, 1_200_000);
        assertEquals(View.GONE, overlay.getVisibility());

        assertTrue(upNext.shouldShowDialog());
        upNext.showDialog(player);
        assertEquals(" / Regardez-vous toujours Saison 2?", PlayerSteps.dialogText());
        PlayerSteps.tapDialog(OK);
        Intent next = PlayerSteps.started(player);
        assertEquals("406", next.getStringExtra("ProgramId"));
        assertEquals("2", next.getStringExtra("EpisodeNR"));
        assertEquals("2", next.getStringExtra("SeasonNR"));
        assertEquals(0, next.getIntExtra(UpNextManager.UPNEXT_COUNT, -1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void beforeThreeEpisodesTheNextStartsWithoutAskingAndCountsThisOne() throws Exception {
        VideoPlayerActivity player = episodePlayer();
        UpNextManager upNext = new UpNextManager(180, "405", player.findViewById(R.id.upnextview), 0, player);
        countdown(upNext, player);
        assertFalse(upNext.shouldShowDialog());
        upNext.playNextContent(player);
        Intent next = PlayerSteps.started(player);
        assertEquals("406", next.getStringExtra("ProgramId"));
        assertEquals(1, next.getIntExtra(UpNextManager.UPNEXT_COUNT, -1));
        assertEquals(1340, next.getIntExtra("RunTime", 0));
        idleUntil("the stream lock's release", () -> PlayerSteps.locks() == 0);
    }
}
