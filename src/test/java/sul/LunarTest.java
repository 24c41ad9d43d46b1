/*
 * Runs sul.Lunar against sample robots on a shared RobocodeEngine and checks its behaviour from
 * recorded turn snapshots. battle places the robots, records snapshots through a listener and
 * stops the battle after the requested number of turns. The tests then read those snapshots,
 * treating index 0 as Lunar, the first robot listed, and use aimedAt to count turns where the gun
 * bears on a given robot.
 */
package sul;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

// Fights sul.Lunar in the real Robocode engine and checks its jobs in the turn snapshots
public class LunarTest {
	/**
	 * The engine is shared by every test, so battle removes its listener after each run.
	 */
	static RobocodeEngine engine = new RobocodeEngine(new File("target"));
	// Lunar beside a sitting duck in a corner, a second duck in the far corner
	static double[] corners = {150, 150, 0, 100, 100, 0, 750, 550, 0};

	/** The first turns of a battle; at holds x, y and heading of each robot. */
	static List<ITurnSnapshot> battle(int rounds, int turns, String robots, double... at) {
		List<ITurnSnapshot> seen = new ArrayList<>();
		BattleAdaptor listener = new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				// Once the list is full, the next turn end aborts the battle; a battle whose
				// rounds finish earlier yields fewer snapshots.
				if (seen.size() < turns) seen.add(e.getTurnSnapshot());
				else engine.abortCurrentBattle(false);
			}
		};
		// Three values per robot, so the nine values in corners give three setups.
		RobotSetup[] setups = new RobotSetup[at.length / 3];
		for (int i = 0; i < setups.length; i++) setups[i] = new RobotSetup(at[3 * i], at[3 * i + 1], at[3 * i + 2]);
		engine.addBattleListener(listener);
		// The arguments are an 800 by 600 field, inactivity time 100000, gun cooling 0.1 and
		// sentry border 50; true waits until the battle is over.
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), rounds, 100000, 0.1, 50, false,
				engine.getLocalRepository(robots), setups), true);
		engine.removeBattleListener(listener);
		return seen;
	}

	/** Counts the turns from first to last in which Lunar's gun points at robot. */
	static int aimedAt(List<ITurnSnapshot> turns, int first, int last, int robot) {
		int aimed = 0;
		for (ITurnSnapshot turn : turns.subList(first, last)) {
			IRobotSnapshot me = turn.getRobots()[0], it = turn.getRobots()[robot];
			// atan2 of dx over dy measures clockwise from north, as Robocode headings do.
			double bearing = Math.atan2(it.getX() - me.getX(), it.getY() - me.getY());
			if (Math.abs(Utils.normalRelativeAngle(bearing - me.getGunHeading())) < 0.1) aimed++;
		}
		return aimed;
	}

	@Test
	public void fightsRoundsWithSpinningRadarAndGunApartFromBody() {
		List<ITurnSnapshot> turns = battle(3, 100000, "sul.Lunar*,sample.Walls,sample.SpinBot", 400, 300, 0, 100, 100, 0, 700, 500, 0);
		int gunStillWhileBodyTurns = 0;
		for (int i = 1; i < turns.size(); i++) {
			IRobotSnapshot before = turns.get(i - 1).getRobots()[0], now = turns.get(i).getRobots()[0];
			// Round starts reset headings, so those turns and dead turns are skipped.
			if (!now.getState().isAlive() || turns.get(i).getTurn() == 0) continue;
			assertNotEquals(before.getRadarHeading(), now.getRadarHeading(), 1e-9);
			if (before.getGunHeading() == now.getGunHeading() && before.getBodyHeading() != now.getBodyHeading())
				gunStillWhileBodyTurns++;
		}
		assertTrue(gunStillWhileBodyTurns > 1000);
		assertEquals(2, turns.get(turns.size() - 1).getRound());
	}

	@Test
	public void movesAwayFromRobotsAndWalls() {
		List<ITurnSnapshot> turns = battle(1, 1000, "sul.Lunar*,sample.SittingDuck", 400, 300, 0, 350, 340, 0);
		IRobotSnapshot[] robots = turns.get(40).getRobots();
		assertTrue(Math.hypot(robots[0].getX() - robots[1].getX(), robots[0].getY() - robots[1].getY()) > 200);
		assertTrue(turns.stream().filter(turn -> turn.getRobots()[0].getState().isHitWall()).count() < 30);
	}

	@Test
	public void aimsAtNearestRobotAndFires() {
		List<ITurnSnapshot> turns = battle(1, 1000, "sul.Lunar*,sample.SittingDuck,sample.SittingDuck", corners);
		assertTrue(aimedAt(turns, 0, 1000, 1) > 300);
		// Robot 1 at (100,100) is about 71 from Lunar, the far duck about 726.
		assertTrue(turns.get(999).getRobots()[1].getEnergy() < 99);
	}

	@Test
	public void takesNewTargetAfterDeath() {
		List<ITurnSnapshot> turns = battle(1, 12000, "sul.Lunar*,sample.SittingDuck,sample.SittingDuck", corners);
		int death = 0;
		while (turns.get(death).getRobots()[1].getState().isAlive()) death++;
		// This counts turns 50 to 500 after the first duck dies, so more than 400 of those 450
		// turns must aim at the far duck.
		assertTrue(aimedAt(turns, death + 50, death + 500, 2) > 400);
	}
}
