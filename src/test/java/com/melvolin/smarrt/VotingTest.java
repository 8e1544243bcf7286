package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static com.melvolin.smarrt.PlaySteps.*;
import static org.junit.Assert.*;

import android.view.View;

import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.VotingActivity;
import com.melvolin.smarrt.ui.VotingDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Votings (list and vote): the server keeps the tallies the app shows. */
@RunWith(RobolectricTestRunner.class)
public class VotingTest {

    /** The server's vote count for an answer of a voting page, as a guest would be shown it. */
    private static int votes(int page, String answerId) throws Exception {
        JSONArray raw = SignedInUser.post("voting-question/401/" + page, new JSONObject()).getJSONObject("results")
                .getJSONArray("list").getJSONObject(0).getJSONObject("statistic_result").getJSONArray("data_raw");
        for (int i = 0; i < raw.length(); i++) {
            if (raw.getJSONObject(i).getString("answer_id").equals(answerId)) return raw.getJSONObject(i).getInt("counter_vote");
        }
        throw new AssertionError("no answer " + answerId);
    }

    /**
     * A signed-in user votes on both pages of the voting from its home card; the server counts
     * each vote, and on coming back the user is refused (reason 2005) and sees the tally.
     */
    @Test
    public void votingCountsEachPageAndShowsTheTallyAfterwards() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
        int science = votes(1, "4012"), morning = votes(2, "4021");
        MainActivity main = AppDriver.launch(MainActivity.class);
        tapCard(main, "Favourite Subject");
        VotingDetailsActivity voting = AppDriver.follow(main, VotingDetailsActivity.class);
        AppDriver.waitUntil(() -> find(voting, "Best subject?") != null, 20000);
        tap(voting, "Science");
        voting.findViewById(R.id.answer_btn).performClick();

        // the second page is loaded into the same screen
        AppDriver.waitUntil(() -> find(voting, "Best time to study?") != null, 20000);
        assertNotNull(find(voting, "Voting ke 2"));
        tap(voting, "Morning");
        voting.findViewById(R.id.answer_btn).performClick();
        ok("Thank you for voting!");
        assertTrue(voting.isFinishing());
        assertEquals(science + 1, votes(1, "4012"));
        assertEquals(morning + 1, votes(2, "4021"));

        VotingDetailsActivity again = Robolectric.buildActivity(VotingDetailsActivity.class, voting.getIntent()).setup().get();
        ok("You have already voted");
        assertEquals(View.GONE, again.findViewById(R.id.answer_btn).getVisibility());
        int participants = votes(1, "4011") + votes(1, "4012") + votes(1, "4013");
        assertNotNull(find(again, participants + " Participants"));
    }

    /** The voting list from the drawer shows the server's votings; a row opens that voting. */
    @Test
    public void votingListFromTheDrawerOpensTheTappedVoting() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        openDrawerEntry(main, "Votings");
        VotingActivity list = AppDriver.follow(main, VotingActivity.class);
        tap(list, "Favourite Subject");
        VotingDetailsActivity voting = AppDriver.follow(list, VotingDetailsActivity.class);
        AppDriver.waitUntil(() -> find(voting, "Best subject?") != null, 20000);
        assertNotNull(find(voting, "Maths"));
    }
}
