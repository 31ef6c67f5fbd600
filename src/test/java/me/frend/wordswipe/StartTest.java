package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void unregisteredUserIsSentToSignIn() {
		host.launch(Landing.class);
		assertTrue(host.top() instanceof SigninMenu);
	}

	@Test
	public void signedInUserSeesTheGamesLists() {
		signIn("ann@example.com", "ann");
		Landing landing = host.launch(Landing.class);
		host.waitFor(() -> landing.scrollViewLanding.getVisibility() == android.view.View.VISIBLE);
		assertEquals(landing, host.top());

		// left and back within a poll's sleep: the poll thread of the pause ends, not two poll on
		landing.pollingInterval = 1000;
		click(R.id.buttonStartGame);
		host.back();
		Thread paused = landing.pollThread;
		click(R.id.buttonStartGame);
		host.back();
		host.waitFor(() -> !paused.isAlive());
	}
}
