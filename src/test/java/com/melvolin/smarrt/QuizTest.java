package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static com.melvolin.smarrt.PlaySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.QuizActivity;
import com.melvolin.smarrt.ui.QuizDetailsActivity;
import com.melvolin.smarrt.ui.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Quizzes (list and play): the server scores the answers against the seed and adds points. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private static QuizDetailsActivity openQuizFromHome(String title, String firstQuestion) throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        tap(main, title);
        QuizDetailsActivity quiz = AppDriver.follow(main, QuizDetailsActivity.class);
        AppDriver.waitUntil(() -> find(quiz, firstQuestion) != null, 20000);
        return quiz;
    }

    /** Drawer "Quizzes", then the row with the title; waits for the quiz's first question. */
    private static QuizDetailsActivity openQuizFromDrawer(String title, String firstQuestion) throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        openDrawerEntry(main, "Quizzes");
        QuizActivity list = AppDriver.follow(main, QuizActivity.class);
        tap(list, title);
        QuizDetailsActivity quiz = AppDriver.follow(list, QuizDetailsActivity.class);
        AppDriver.waitUntil(() -> find(quiz, firstQuestion) != null, 20000);
        return quiz;
    }

    private static void answer(Activity quiz) throws Exception {
        quiz.findViewById(R.id.answer_btn).performClick();
        AppDriver.waitUntil(() -> true, 0);
    }

    /** A signed-in user plays the two-question quiz from its home card and earns the points. */
    @Test
    public void playingAQuizEarnsPointsForEachRightAnswer() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
        int before = SignedInUser.points();
        QuizDetailsActivity quiz = openQuizFromHome("Quick Maths", "2 + 3 = ?");
        answer(quiz);
        ok("Please select your answer.");
        tap(quiz, "4");
        tap(quiz, "4"); // tapping the chosen answer again takes it back: nothing is selected
        answer(quiz);
        ok("Please select your answer.");

        tap(quiz, "4");
        tap(quiz, "5"); // single choice: the second tap replaces the first
        answer(quiz);
        ok("You answered 1 of 1 questions correctly and earned 10 points.");

        AppDriver.waitUntil(() -> find(quiz, "Which are prime?") != null, 20000);
        assertNotNull(find(quiz, "Multiple 2 Choice"));
        assertEquals("2 Question", text(quiz, R.id.count_question_tx));
        tap(quiz, "7");
        tap(quiz, "11");
        tap(quiz, "9"); // a third choice is over the limit of two and is refused
        answer(quiz);
        ok("You answered 1 of 1 questions correctly and earned 10 points.");
        assertTrue(quiz.isFinishing());
        assertEquals(before + 20, SignedInUser.points());
    }

    /** The quiz list from the drawer shows the server's quizzes; a row opens that quiz. */
    @Test
    public void quizListFromTheDrawerOpensTheTappedQuiz() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        openDrawerEntry(main, "Quizzes");
        QuizActivity list = AppDriver.follow(main, QuizActivity.class);
        AppDriver.waitUntil(() -> find(list, "News Quiz") != null, 20000);
        assertNotNull(find(list, "Quick Maths"));
        tap(list, "News Quiz");
        QuizDetailsActivity quiz = AppDriver.follow(list, QuizDetailsActivity.class);
        AppDriver.waitUntil(() -> find(quiz, "Where was the morning bulletin made?") != null, 20000);
        assertNotNull(find(quiz, "Jakarta"));
    }

    /** A quiz whose schedule is over shows its question, but neither the LIVE label nor the answer button. */
    @Test
    public void aQuizPastItsScheduleHasNoAnswerButton() throws Exception {
        QuizDetailsActivity quiz = openQuizFromDrawer("Last Week's Quiz", "How many days has a week?");
        assertEquals(View.GONE, quiz.findViewById(R.id.answer_btn).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.live_now_tx).getVisibility());
    }

    /**
     * A guest who answers is asked to sign in first; after the app's own sign-in the quiz reloads
     * for the user, who answers again. A single-question quiz then closes as completed, and the
     * server refuses it from then on (reason 2005): no answer button, taps ignored.
     */
    @Test
    public void guestSignsInToAnswerAndCannotAnswerTwice() throws Exception {
        Application.getInstance().clearSession(); // a guest, whichever test ran before
        QuizDetailsActivity news = openQuizFromDrawer("News Quiz", "Jakarta");
        android.widget.TextView guestAnswer = find(news, "Jakarta");
        tap(news, "Jakarta");
        answer(news);
        ok("Please sign in to answer.");

        Intent signInIntent = shadowOf(news).getNextStartedActivityForResult().intent;
        SignInActivity signIn = SignedInUser.signInWithForm(signInIntent, "budi@example.com", "budi123");
        shadowOf(news).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        int before = SignedInUser.points();
        // the quiz reloads for the signed-in user; the choice made as a guest is gone
        AppDriver.waitUntil(() -> find(news, "Jakarta") != guestAnswer, 20000);
        tap(news, "Jakarta");
        answer(news);
        android.app.AlertDialog done = alert("You answered 1 of 1 questions correctly and earned 25 points.");
        assertEquals("Quiz completed", org.robolectric.Shadows.shadowOf(done).getTitle().toString());
        ok(done);
        assertTrue(news.isFinishing());
        assertEquals(before + 25, SignedInUser.points());

        QuizDetailsActivity again = Robolectric.buildActivity(QuizDetailsActivity.class, news.getIntent()).setup().get();
        ok("You have already answered this quiz");
        assertEquals(View.GONE, again.findViewById(R.id.answer_btn).getVisibility());
        tap(again, "Surabaya");
        View chosen = find(again, "Surabaya");
        while (chosen.getId() != R.id.answer_container) chosen = (View) chosen.getParent();
        assertNull(chosen.getBackground());
    }
}
